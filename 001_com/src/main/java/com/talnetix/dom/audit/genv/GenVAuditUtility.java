/*
 * Builds audit events for recorder operator actions and publishes them as XML on the embedded IPC
 * broker's audit topic, the topic that GenVAuditService configures. Each public log method fills
 * one event with a category and priority, the source "recorder <id>", the user as actor, an action
 * word, a subject word and the current time, and some also add tagged action data; it then hands
 * the event to log. log reads the shared okToLog flag, which GenVAuditService sets from whether
 * its connector started; while the flag is off, events are only written to the logger as warnings.
 * Every WARN event is HIGH priority; INFO events are HIGH for disk attach, bootable and the
 * replication actions, and LOW otherwise.
 */
package com.talnetix.dom.audit.genv;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorlatro.audit.AuditActionData;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.AuditEventPriority;
import com.dorlatro.audit.xml.AuditEventXmlUtility;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcBroker;
import com.dorlatro.ipc.topic.audit.AuditIpcMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenVAuditUtility {

	/**
	 * Same named logger as GenVAuditService, so service and utility messages appear together.
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.audit.genv");
	/**
	 * Starts true, so log tries to publish even before the service has run; only
	 * GenVAuditService's enableLog call changes it.
	 */
	private static boolean okToLog = true;
    /**
     * Created on first use in getAsJson and reused by every later call.
     */
    private static ObjectMapper objectMapper = null;
	
	/**
	 * Prefixes the status manager's id with "recorder ", e.g. an id of 3 gives "recorder 3"; every
	 * event uses this as its source.
	 */
	private static String getRecorderId() {
		return "recorder " + RecorderStatusMgr.getRecorderID();
	}
	/**
	 * A serialization failure is logged and returns an empty string, so logUpdateSettings records
	 * "" for the properties instead of throwing.
	 */
	private static String getAsJson( Object o ) {
		if( objectMapper == null ) {
			objectMapper = new ObjectMapper();
		}
		try {
			return objectMapper.writeValueAsString(o);
		} catch (JsonProcessingException exc) {
			logger.error( "Unexpected", exc );
			return "";
		}
	}
	/**
	 * Produces five pipe-separated fields: recorder id, channel, start time as yyyyMMdd-HHmmss in
	 * the default time zone, from party, to party. For example, channel 4 with to extension "300"
	 * and no from values gives "<id>|4|<time>||300". r must not be null, because its getters are
	 * called directly.
	 */
	private static String getAsString( Recording r ) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String startDateTime = sdf.format( r.getStartDateTime() );
		StringBuffer sb = new StringBuffer();
		sb.append( r.getRecorderID() );
		sb.append( "|" + r.getChannelNumber() );
		sb.append( "|" + startDateTime );
		String extension = "";
		// The compareTo test is a non-empty check; a whitespace-only extension counts as present
		// and is used. When the extension is missing or empty, the mapped CLI is used, and when
		// both are, the field stays empty.
		if( r.getFromExtension() != null && "".compareTo(r.getFromExtension())!=0 ) {
			extension = r.getFromExtension();
		} else if( r.getMapFromCli() != null && "".compareTo(r.getMapFromCli())!=0 ) {
			extension = r.getMapFromCli();
		}
		sb.append( "|" + extension );
		// Reset so the to field never inherits the from value when both to values are missing or
		// empty.
		extension = "";
		if( r.getToExtension() != null && "".compareTo(r.getToExtension())!=0 ) {
			extension = r.getToExtension();
		} else if( r.getMapToCli() != null && "".compareTo(r.getMapToCli())!=0 ) {
			extension = r.getMapToCli();
		}
		sb.append( "|" + extension );
		return sb.toString();
	}
	
	/**
	 * Called by GenVAuditService after each start attempt; true lets log publish, false makes it
	 * only warn.
	 */
	protected static void enableLog( boolean ok ) {
		okToLog = ok;
	}

	public static void log(AuditEvent ae ) {

		// While publishing is off, the event is still kept in the application log as XML, so it is
		// not silently lost; if the XML conversion fails, nothing at all is written.
		if( okToLog == false ) {
			/** Audit logging not available (currently ) */
			try {
				String aeAsXml = AuditEventXmlUtility.toXml(ae);
				logger.warn( "Could not publish audit event\n" + aeAsXml );
			}catch( JAXBException exc ) {
			}
			return;
		}
	
		/** Create the audit IPC message */
		AuditIpcMessage ipcMsg = new AuditIpcMessage();
		// The source id is fixed, and the timestamp is the send time, which is separate from the
		// event's own date set by the builder.
		ipcMsg.sourceId = "GenVAuditUtility";
		ipcMsg.timeStamp = System.currentTimeMillis();
		try {
			// A failed XML conversion is logged as an error and the event is dropped; nothing is
			// sent.
			ipcMsg.messagePayload = AuditEventXmlUtility.toXmlBytes( ae );
		} catch( JAXBException exc  ) {
			logger.error("Cannot create IPC payload for audit messages", exc);
			return;
		}
		
		/** Publish the audit message */	
		EmbeddedIpcBroker.getInstance().send(GenVAuditConstants.IPC_AUDIT_TOPIC, ipcMsg);

	}

	/**
	 * Template for every builder below: a new event per call, with common fields only and no
	 * action data.
	 */
	public static void logLogin(String user ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "login" );
		ae.setActionSubject( "recorder" );
		ae.setEventDateTime( new Date() );

		log( ae );
	}

	/**
	 * Records the request only; the method does not shut anything down itself.
	 */
	public static void logShutdownRecorder(String user ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "shutdown" );
		ae.setActionSubject( "recorder" );
		ae.setEventDateTime( new Date() );

		log( ae );
	}
	
	/**
	 * Adds "from" and then "to" entries holding the version strings exactly as passed.
	 */
	public static void logUpgradeRecorder(String user, String oldVersion, String newVersion) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "upgrade" );
		ae.setActionSubject( "recorder" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "from" );
		aad.setValue(oldVersion);
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "to" );
		aad.setValue(newVersion);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
	}

	/**
	 * Subject is "database" rather than "recorder"; no action data is attached.
	 */
	public static void logRebuildDb(String user) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "rebuild" );
		ae.setActionSubject( "database" );
		ae.setEventDateTime( new Date() );

		log( ae );

	}

	/**
	 * The disk id goes into a single "disk" entry; attach, detach, bootable and blink share this
	 * layout and differ only in the action word, category and priority.
	 */
	public static void logAttachDisk(String user, String diskId) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "attach" );
		ae.setActionSubject( "disk" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "disk" );
		aad.setValue(diskId);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}

	/**
	 * Unlike attach, detaching is logged at WARN level.
	 */
	public static void logDetachDisk(String user, String diskId) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "detach" );
		ae.setActionSubject( "disk" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "disk" );
		aad.setValue(diskId);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}
	
	/**
	 * Same layout as attach, with action "bootable" at INFO and HIGH priority.
	 */
	public static void logBootableDisk(String user, String diskId) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "bootable" );
		ae.setActionSubject( "disk" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "disk" );
		aad.setValue(diskId);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}
	
	/**
	 * The only disk action logged at LOW priority.
	 */
	public static void logBlinkDisk(String user, String diskId) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "blink" );
		ae.setActionSubject( "disk" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "disk" );
		aad.setValue(diskId);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
		
	}
	
	/**
	 * Refresh applies to disks as a whole, so no disk entry is attached.
	 */
	public static void logRefreshDisks(String user) {

		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "refresh" );
		ae.setActionSubject( "disk" );
		ae.setEventDateTime( new Date() );

		log( ae );

	}
	
	/**
	 * The replica value goes into a "replica" entry; start and stop share the subject text and tag
	 * and differ only in the action word.
	 */
	public static void logStartReplicator(String user, String replica) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "start" );
		ae.setActionSubject( "replicataor" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "replica" );
		aad.setValue(replica);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}
	
	/**
	 * Mirror of logStartReplicator with action "stop".
	 */
	public static void logStopReplicator(String user, String replica) {

		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "stop" );
		ae.setActionSubject( "replicataor" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "replica" );
		aad.setValue(replica);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
		
	}
	
	/**
	 * Subject is "replica" rather than the subject text used by the replicator start and stop
	 * events.
	 */
	public static void logSyncReplica(String user, String replica) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "sync" );
		ae.setActionSubject( "replica" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "replica" );
		aad.setValue(replica);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
		
	}
	
	/**
	 * The recording is flattened by getAsString into one "metadata" entry; r must not be null.
	 */
	public static void logMonitorRecording(String user, Recording  r ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "monitor" );
		ae.setActionSubject( "recording" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "metadata" );
		String rString = getAsString(r);
		aad.setValue( rString );
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}

	/**
	 * Same layout as logMonitorRecording, with action "play".
	 */
	public static void logPlayRecording(String user, Recording r ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "play" );
		ae.setActionSubject( "recording" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "metadata" );
		String rString = getAsString(r);
		aad.setValue( rString );
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
	}
	
	/**
	 * Adds four entries in order: metadata, tagged, locked, archived. Concatenation turns the
	 * booleans into "true" or "false".
	 */
	public static void logFlagRecording(String user, Recording r, boolean isTag, boolean isLock, boolean isArchived) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "flag" );
		ae.setActionSubject( "recording" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "metadata" );
		String rString = getAsString(r);
		aad.setValue( rString );
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "tagged" );
		aad.setValue( "" + isTag);
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "locked" );
		aad.setValue( "" + isLock);
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "archived" );
		aad.setValue( "" + isArchived);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}
	
	/**
	 * The filter is trimmed, and a blank result becomes "none", e.g. "  " gives "none" and " abc "
	 * gives "abc"; a null filter throws NullPointerException from trim.
	 */
	public static void logViewMetaData(String user, String filter ) {

		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "view" );
		ae.setActionSubject( "metadata" );
		ae.setEventDateTime( new Date() );
		AuditActionData aad = new AuditActionData();
		aad.setTag( "filter" );
		aad.setValue("".compareTo(filter.trim())==0?"none":filter.trim() );
		List<AuditActionData> aadList = new ArrayList<>();
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );

	}
	
	/**
	 * Adds five entries: scope, device, delete, flag and filter. archiveType and deviceType must
	 * be non-null for toString. Unlike logViewMetaData, the filter is stored as passed, with no
	 * trimming or "none" default.
	 */
	public static void logArchiveRecordings(String user, ArchiveCallsType archiveType, ArchiveDeviceType deviceType, boolean deleteRecordings, boolean markRecordings, String filter ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "archive" );
		ae.setActionSubject( "recording" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "scope" );
		aad.setValue(archiveType.toString());
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "device" );
		aad.setValue(deviceType.toString());
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "delete" );
		aad.setValue("" + deleteRecordings);
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "flag" );
		aad.setValue("" + markRecordings);
		aadList.add(aad);
		aad = new AuditActionData();
		aad.setTag( "filter" );
		aad.setValue(filter);
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
		
	}

	/**
	 * newValues is serialized to JSON with Jackson; if serialization fails, the "properties" entry
	 * is empty.
	 */
	public static void logUpdateSettings(String user, String settingsId, Object newValues ) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "update" );
		ae.setActionSubject( "configuration" );
		ae.setEventDateTime( new Date() );
		List<AuditActionData> aadList = new ArrayList<>();
		AuditActionData aad = new AuditActionData();
		aad.setTag( "settings" );
		aad.setValue( settingsId );
		aadList.add(aad);
		String v = getAsJson( newValues );
		// JSON of 4096 characters or more is cut to its first 4095 characters, e.g. 5000
		// characters gives 4095, while a 4095-character value is kept whole.
		if( v.length() >= 4096 ) { v = v.substring( 0, 4095 ); }
		aad = new AuditActionData();
		aad.setTag( "properties" );
		aad.setValue( v );
		aadList.add(aad);
		ae.setActionDataSet( aadList );

		log( ae );
		
	}
	
	/**
	 * No action data; backup is logged at INFO with LOW priority.
	 */
	public static void logBackupSettings(String user) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.INFO );
		ae.setEventPriority( AuditEventPriority.LOW );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "backup" );
		ae.setActionSubject( "configuration" );
		ae.setEventDateTime( new Date() );

		log( ae );
		
	}
	
	/**
	 * Restoring replaces configuration, so, like update, it is logged at WARN with HIGH priority.
	 */
	public static void logRestoreSettings(String user) {
		
		/** Create audit event */
		AuditEvent ae = new AuditEvent();
		ae.setEventCategory( AuditEventCategory.WARN );
		ae.setEventPriority( AuditEventPriority.HIGH );
		ae.setEventSource( GenVAuditUtility.getRecorderId() );
		ae.setEventActor( user );
		ae.setEventAction( "restore" );
		ae.setActionSubject( "configuration" );
		ae.setEventDateTime( new Date() );

		log( ae );

	}
	
}
