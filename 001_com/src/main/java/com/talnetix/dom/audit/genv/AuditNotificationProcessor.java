/*
 * Turns numbered notifications into audit events and passes each one to GenVAuditUtility.log.
 * Every event gets the same source, actor, action and time. A switch on the notification ID then
 * sets the category, priority and subject, and adds an "id" data point naming the event. IDs 20 to
 * 23 also add an "extension" data point when the notification carries a non-empty argument. IDs
 * outside 0 to 27 are logged as errors and produce no event.
 */
package com.talnetix.dom.audit.genv;

import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.Notification;
import com.talnetix.dom.oam.NotificationProcessor;
import com.dorlatro.audit.AuditActionData;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.AuditEventPriority;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditNotificationProcessor implements NotificationProcessor {

	/**
	 * The recorder ID is read once here and copied into an int, so a later change in the general
	 * settings is not seen by an existing processor.
	 */
	public AuditNotificationProcessor() {  
		
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		this.recorderId = gs.getRecorderID();
		
	}
	
	/**
	 * Builds at most one audit event per call and only logs it once the switch has filled in every
	 * field. The default branch returns early, so nothing is sent for an unknown ID.
	 */
	public void process(Notification n) {
		
		// general event, to be filled in depending on notification:
		AuditEvent ae = new AuditEvent();
		// With recorder ID 7 the source reads "recorder 7". Actor "system" and action "notice" are
		// the same for every ID.
		ae.setEventSource("recorder " + this.recorderId);
		ae.setEventActor("system");
		ae.setEventAction("notice");
		ae.setEventDateTime(new Date());
		// an action may have one or more data points:
		List<AuditActionData> aadList = new ArrayList<AuditActionData>();
		
		// get the specific action-related info:
		switch(n.getId()) {
		// IDs 0 to 3 and 10 to 19 use the subject "recorder", 4 to 9 and 27 use "db", and 20 to 23
		// use "extension".
		case 0:
			// recorder initialized
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			// aad is declared only in this case, but a switch body is one scope, so the later
			// cases assign to this same variable. Removing or moving this case would leave them
			// without a declaration.
			AuditActionData aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("RECORDER_INIT");
			aadList.add(aad);
			
			break;
		case 1:
			// recorder finalized
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("RECORDER_FINI");
			aadList.add(aad);
			
			break;
		case 2:
			// start recording
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("START_RECORDING");
			aadList.add(aad);
			
			break;
		case 3:
			// stop recording
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("STOP_RECORDING");
			aadList.add(aad);
			
			break;
		case 4:
			// purging stale records from database
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("PURGING_STALE");
			aadList.add(aad);
			
			break;
		case 5:
			// purging locked records from database
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("PURGING_LOCKED");
			aadList.add(aad);
			
			break;
		case 6:
			// purging unlocked records from database
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("PURGING_UNLOCKED");
			aadList.add(aad);
			
			break;
		case 7:
			// quick database rebuild
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("QUICK_REBUILD");
			aadList.add(aad);
			
			break;
		// Full rebuild is the only HIGH priority, while quick rebuild at 7 stays MEDIUM.
		case 8:
			// full database rebuild
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.HIGH);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("FULL_REBUILD");
			aadList.add(aad);
			
			break;
		// Database corruption is the only ERROR category, and one of two CRITICAL priorities.
		case 9:
			// database is corrupt
			ae.setEventCategory(AuditEventCategory.ERROR);
			ae.setEventPriority(AuditEventPriority.CRITICAL);
			ae.setActionSubject("db");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("DB_CORRUPT");
			aadList.add(aad);
			
			break;
		case 10:
			// archiving started
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("START_ARCHIVE");
			aadList.add(aad);
			
			break;
		case 11:
			// archiving stopped
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("STOP_ARCHIVE");
			aadList.add(aad);
			
			break;
		case 12:
			// archive reminder
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("ARCHIVE_REMINDER");
			aadList.add(aad);
			
			break;
		case 13:
			// archive media is full
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("MEDIA_FULL");
			aadList.add(aad);
			
			break;
		case 14:
			// archive media is bad
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("MEDIA_BAD");
			aadList.add(aad);
			
			break;
		case 15:
			// network share is full
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("SHARE_FULL");
			aadList.add(aad);
			
			break;
		case 16:
			// network share access problem
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("SHARE_ACCESS");
			aadList.add(aad);
			
			break;
		case 17:
			// filter reminder
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("FILTER_REMINDER");
			aadList.add(aad);
			
			break;
		// Licence expiry pairs a WARN category with CRITICAL priority, unlike every other WARN
		// case.
		case 18:
			// license has expired
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.CRITICAL);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("LICENSE_EXPIRED");
			aadList.add(aad);
			
			break;
		case 19:
			// no recording channels available
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.MEDIUM);
			ae.setActionSubject("recorder");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("NO_CHANNEL");
			aadList.add(aad);
			
			break;
		// A long call is a WARN with LOW priority, the only such pairing apart from the quiet
		// extension at 23.
		case 20:
			// long call with extension n
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("extension");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("LONG_CALL");
			aadList.add(aad);
			
			// A null or empty argument adds nothing, so the event carries only its "id" point.
			// Example: args "204" yields the points id=LONG_CALL and extension=204.
			if (n.getArgs() == null || 
					("").compareTo(n.getArgs()) == 0) {
				;	// argument quietly ignored
			} else {
				AuditActionData aadTwo = new AuditActionData();
				aadTwo.setTag("extension");
				aadTwo.setValue(n.getArgs());
				aadList.add(aadTwo);
			}
			
			break;
		case 21:
			// extension n recording started call
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("extension");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("CALL_START");
			aadList.add(aad);
			
			// The same argument rule as for LONG_CALL: a non-empty argument becomes the
			// "extension" data point.
			if (n.getArgs() == null || 
					("").compareTo(n.getArgs()) == 0) {
				;	// argument quietly ignored
			} else {
				AuditActionData aadTwo = new AuditActionData();
				aadTwo.setTag("extension");
				aadTwo.setValue(n.getArgs());
				aadList.add(aadTwo);
			}
			
			break;
		case 22:
			// extension n recording ended call
			ae.setEventCategory(AuditEventCategory.INFO);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("extension");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("CALL_END");
			aadList.add(aad);
			
			if (n.getArgs() == null || 
					("").compareTo(n.getArgs()) == 0) {
				;	// argument quietly ignored
			} else {
				AuditActionData aadTwo = new AuditActionData();
				aadTwo.setTag("extension");
				aadTwo.setValue(n.getArgs());
				aadList.add(aadTwo);
			}
			
			break;
		case 23:
			// extension is quiet: no calls
			ae.setEventCategory(AuditEventCategory.WARN);
			ae.setEventPriority(AuditEventPriority.LOW);
			ae.setActionSubject("extension");
			
			aad = new AuditActionData();
			aad.setTag("id");
			aad.setValue("QUIET_EXTENSION");
			aadList.add(aad);
			
			if (n.getArgs() == null || 
					("").compareTo(n.getArgs()) == 0) {
				;	// argument quietly ignored
			} else {
				AuditActionData aadTwo = new AuditActionData();
				aadTwo.setTag("extension");
				aadTwo.setValue(n.getArgs());
				aadList.add(aadTwo);
			}
			
			break;
        // IDs 24 to 26 carry the same names as the NotificationDB constants that UsbArchiver
        // broadcasts for access problems, a full stick and the reserved directory name.
        case 24:
            // USB is not accessible or not writable
            ae.setEventCategory(AuditEventCategory.WARN);
            ae.setEventPriority(AuditEventPriority.MEDIUM);
            ae.setActionSubject("recorder");

            aad = new AuditActionData();
            aad.setTag("id");
            aad.setValue("USB_ACCESS");
            aadList.add(aad);

            break;
        case 25:
            // USB is full
            ae.setEventCategory(AuditEventCategory.WARN);
            ae.setEventPriority(AuditEventPriority.MEDIUM);
            ae.setActionSubject("recorder");

            aad = new AuditActionData();
            aad.setTag("id");
            aad.setValue("USB_FULL");
            aadList.add(aad);

            break;
        case 26:
            // '<USB-root>/trvr-archive' is a file
            ae.setEventCategory(AuditEventCategory.WARN);
            ae.setEventPriority(AuditEventPriority.MEDIUM);
            ae.setActionSubject("recorder");

            aad = new AuditActionData();
            aad.setTag("id");
            aad.setValue("USB_RESERVED_DIRNAME");
            aadList.add(aad);

            break;
        // Purging archived records uses the "db" subject and INFO/LOW, like the other routine
        // purges at 4 and 6.
        case 27:
            // purging records that had been archived
            ae.setEventCategory(AuditEventCategory.INFO);
            ae.setEventPriority(AuditEventPriority.LOW);
            ae.setActionSubject("db");

            aad = new AuditActionData();
            aad.setTag("id");
            aad.setValue("PURGING_ARCHIVED");
            aadList.add(aad);

            break;
		// Unknown IDs are only logged, with no audit event; a new notification needs its own case
		// here to reach the audit log.
		default:
			logger.error("Unsupported notification with ID: " + n.getId());
			return;
		}
		
		// set the data points
		ae.setActionDataSet(aadList);
		
		GenVAuditUtility.log(ae);
	}
	
	/**
	 * Copied from the general settings in the constructor and used only in the event source text.
	 */
	private int recorderId;
    private static Logger logger =
		LoggerFactory.getLogger("com.talnetix.dom.audit.genv");
}
