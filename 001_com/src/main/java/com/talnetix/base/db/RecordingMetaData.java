/*
 * Maps one call recording between the application's Recording object and a persistent ObjectDB
 * entity with 35 members, numbered 0 (id) through 34 (doNotDelete). The Recording constructor
 * copies a Recording in and derives extra values: the file size, the JVM's default time zone id,
 * separate date and time columns, and the end values. toRecording copies the stored members back
 * out. Each public setter and getter first reports the member's index to the attached Tracker, if
 * there is one, and then reaches the field through its __odbHidden_ accessor. The __odb read,
 * write, set, get and clear methods address members by those same indices, so field order, index
 * numbers and the read and write sequences must stay in step.
 */
package com.talnetix.base.db;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.util.DBCodec;
import com.talnetix.tech.util.FileMgr;
import com.objectdb.spi.OMember;
import com.objectdb.spi.OReader;
import com.objectdb.spi.OType;
import com.objectdb.spi.OWriter;
import com.objectdb.spi.TrackableUserType;
import com.objectdb.spi.Tracker;

import java.util.Date;
import java.util.TimeZone;

import javax.jdo.annotations.Index;
import javax.jdo.annotations.Indices;
import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

/**
 * Recording bom repository contains recording meta-data
 */

@Entity(name="RecordingMetaData")
@SequenceGenerator (name="RecordingMetaData_sequence", sequenceName="RecordingMetaData_sequence", allocationSize=1)
@Indices ({
   // Declares composite and single-member indices over the start and end date and time columns,
   // the mapped CLI pair, the extension pair and call direction. Every name listed must be one of
   // the persistent members of this entity.
   @Index (members={"startDate","startTime","channelNumber"}),
   @Index (members={"startDate"}),
   @Index (members={"startTime"}),
   @Index (members={"endDate"}),
   @Index (members={"endTime"}),
   @Index (members={"mapToCli","mapFromCli"}),
   @Index (members={"mapToCli","mapFromCli","callDirection"}),
   @Index (members={"startDate","mapToCli","mapFromCli"}),
   @Index (members={"startDate","startTime","mapToCli","mapFromCli"}),
   @Index (members={"endDate","mapToCli","mapFromCli"}),
   @Index (members={"endDate","endTime","mapToCli","mapFromCli"}),
   @Index (members={"toExtension","fromExtension"}),
   @Index (members={"toExtension","fromExtension","callDirection"}),
   @Index (members={"startDate","toExtension","fromExtension"}),
   @Index (members={"startDate","startTime","toExtension","fromExtension"}),
   @Index (members={"endDate","toExtension","fromExtension"}),
   @Index (members={"endDate","endTime","toExtension","fromExtension"}),
   @Index (members={"startDate","toExtension"}),
   @Index (members={"startDate","fromExtension"})
})
public class RecordingMetaData implements TrackableUserType
{
      // Primary key, member index 0. It stays null until it is set, either from a positive
      // Recording dbKey or through the RecordingMetaData_sequence generator mapped on getId with
      // an allocation size of 1.
      private Long id;
      // Optimistic-lock version, member index 1, mapped by @Version on getVersion. equals compares
      // it together with id.
      private Long version;
      private String fileName;
      // Size of the recording file as reported by FileMgr.getFileSize, or 0 when the Recording had
      // no file name. toRecording does not copy it back.
      private Long fileSize;
      private Integer checksum;
      private String recorderId;
      private Short channelNumber;
      // Id of the JVM default time zone at the moment the Recording constructor ran. It is stored
      // beside the split date and time columns, and toRecording ignores it.
      private String timeZoneId;
      // Full start timestamp, the only start value that toRecording passes back to a Recording.
      private Date startDateTime;
      // Date part of the start, derived by DateUtility.getDateOf and mapped as a DATE temporal.
      private Date  startDate;
      // Time part of the start, derived by DateUtility.getTimeOf and mapped as a TIME temporal.
      private Date  startTime;
      // Call length taken from Recording.getCallLength. The end timestamp adds it straight to the
      // start's millisecond value, so it is treated as milliseconds.
      private Long duration;
      // Start plus duration, computed only when a start timestamp exists. It is never recomputed
      // if start or duration change later through the setters.
      private Date endDateTime;
      private Date  endDate;
      private Date  endTime;
      private String rawToCli;
      private String rawFromCli;
      private String mapToCli;
      private String mapFromCli;
      private String toExtension;
      private String fromExtension;
      private Integer callDirection;
      private String dtmfDigits;
      private Short audioEncoding;
      // Holds the DBCodec-encoded form of the notes. The hidden accessors encode on the way in and
      // decode on the way out, whenever DBCodec.isEncoded reports the value as encoded.
      private String notes;
      private String agentName;
      private Boolean damaged;
      private Boolean continued;
      private Boolean timedout;
      private Boolean tagged;
      private Boolean archived;
      private Boolean emergency;
      private Boolean broadcast;
      private Boolean multicast;
      // Taken from Recording.isLocked and restored through Recording.setLocked.
      private Boolean doNotDelete;

      // Creates an empty instance with all 35 members null. __odbNewInstance uses it, as does any
      // caller that fills members through the setters.
      public RecordingMetaData ()
      {
         this.id = null;
         this.version = null;
         this.fileName = null;
         this.fileSize = null;
         this.checksum = null;
         this.recorderId = null;
         this.channelNumber = null;
         this.timeZoneId = null;
         this.startDateTime = null;
         this.startDate = null;
         this.startTime = null;
         this.duration = null;
         this.endDateTime = null;
         this.endDate = null;
         this.endTime = null;
         this.rawToCli = null;
         this.rawFromCli = null;
         this.mapToCli = null;
         this.mapFromCli = null;
         this.toExtension = null;
         this.fromExtension = null;
         this.callDirection = null;
         this.dtmfDigits = null;
         this.audioEncoding = null;
         this.notes = null;
         this.agentName = null;
         this.damaged = null;
         this.continued = null;
         this.timedout = null;
         this.tagged = null;
         this.archived = null;
         this.emergency = null;
         this.broadcast = null;
         this.multicast = null;
         this.doNotDelete = null;
      }

      // Copies a Recording into a new entity. It takes new String and Date copies and boxes scalar
      // values. It also computes the file size, the time zone id, the split date and time columns
      // and the end values, none of which a Recording supplies directly.
      public RecordingMetaData (Recording r)
      {
         // A null Recording is rejected before any member is touched.
         if (r == null)
            throw new IllegalArgumentException ("Recording is null");
         // Only a positive dbKey becomes the id. A key of zero or below leaves id null, and equals
         // then treats the entity as not yet stored.
         if (r.getDbKey() > 0)
            setId (new Long(r.getDbKey()));
         // The file size is read from the file named by the Recording, so this step touches the
         // file system. With no file name, fileName stays null and fileSize is 0.
         if (r.getFileName() != null)
         {
            setFileName (new String (r.getFileName()));
            setFileSize (new Long (FileMgr.getFileSize (r.getFileName())));
         }
         else
            setFileSize (new Long (0));
         // Checksum, channel number, duration, call direction, audio encoding and all nine flags
         // are set unconditionally. Each of them is therefore non-null after this constructor.
         setChecksum (new Integer (r.getChecksum()));
         if (r.getRecorderID() != null)
            setRecorderId (new String (r.getRecorderID()));
         setChannelNumber (new Short (r.getChannelNumber()));
         // The zone recorded is the JVM default when this runs, not a zone taken from the
         // Recording.
         setTimeZoneId (TimeZone.getDefault().getID());
         // With a start timestamp, the full value and its separate date and time parts are stored.
         // Without one, all three stay null.
         if (r.getStartDateTime() != null)
         {
            setStartDateTime (new Date(r.getStartDateTime().getTime()));
            setStartDate (DateUtility.getDateOf(r.getStartDateTime()));
            setStartTime (DateUtility.getTimeOf(r.getStartDateTime()));
         }
         setDuration (new Long (r.getCallLength()));
         // End equals start plus call length in milliseconds. For example, a start of 10:00:00.000
         // with a call length of 90000 gives 10:01:30.000. A start shortly before midnight can
         // yield an end date one day after the start date.
         if (r.getStartDateTime() != null)
         {
            Date d = new Date (r.getStartDateTime().getTime()+r.getCallLength());
            setEndDateTime (d);
            setEndDate (DateUtility.getDateOf(d));
            setEndTime (DateUtility.getTimeOf(d));
         }
         if (r.getRawFromCli() != null)
            setRawFromCli (new String (r.getRawFromCli()));
         if (r.getRawToCli() != null)
            setRawToCli (new String (r.getRawToCli()));
         if (r.getMapFromCli() != null)
            setMapFromCli (new String (r.getMapFromCli()));
         if (r.getMapToCli() != null)
            setMapToCli (new String (r.getMapToCli()));
         if (r.getFromExtension() != null)
            setFromExtension (new String (r.getFromExtension()));
         if (r.getToExtension() != null)
            setToExtension (new String (r.getToExtension()));
         setCallDirection (new Integer (r.getCallDirection()));
         if (r.getDtmfDigits() != null)
            setDtmfDigits (new String (r.getDtmfDigits()));
         setAudioEncoding (new Short (r.getAudioEncoding()));
         // The null test is made on the plain notes, but the value passed on is
         // r.getEncodedNotes(). setNotes keeps it as is when DBCodec.isEncoded accepts it and
         // encodes it otherwise.
         if (r.getNotes() != null)
            setNotes (new String (r.getEncodedNotes()));
         if (r.getAgentName() != null)
            setAgentName (new String (r.getAgentName()));
         // Every flag is stored as an explicit TRUE or FALSE. The null guards in toRecording
         // therefore matter only for entities filled some other way.
         setDamaged (new Boolean (r.isDamaged()));
         setContinued (new Boolean (r.isContinued()));
         setTimedout (new Boolean (r.isTimedOut()));
         setTagged (new Boolean (r.isTagged()));
         setArchived (new Boolean (r.isArchived()));
         setEmergency (new Boolean (r.isEmergency()));
         setBroadcast (new Boolean (r.isBroadcast()));
         setMulticast (new Boolean (r.isMulticast()));
         // doNotDelete mirrors the Recording's locked state.
         setDoNotDelete (new Boolean (r.isLocked()));
      }

      // Builds a fresh Recording from the stored members. It reads the fields directly, so the
      // tracker hooks in the public getters are not triggered. fileSize, timeZoneId, the split
      // date and time columns and all end values are not copied back. The Recording receives only
      // the start timestamp and the call length, from which its own end can be derived.
      public Recording toRecording ()
      {
         Recording r = new Recording();
         // dbKey is set only when an id exists. For an unsaved entity it is left untouched on the
         // new Recording.
         if (id != null)
            r.setDbKey (id.longValue());
         if (fileName != null)
            r.setFileName (new String (fileName));
         // Checksum, channel number, duration, call direction and audio encoding are unboxed
         // without a null test. Each must be non-null here, or the unboxing throws
         // NullPointerException. Entities built by the Recording constructor always carry them.
         r.setChecksum (checksum.intValue());
         if (recorderId != null)
            r.setRecorderID (new String (recorderId));
         r.setChannelNumber (channelNumber.shortValue());
         if (startDateTime != null)
            r.setStartDateTime (new Date (startDateTime.getTime()));
         r.setCallLength (duration.longValue());
         if (rawFromCli != null)
            r.setRawFromCli (new String (rawFromCli));
         if (rawToCli != null)
            r.setRawToCli (new String (rawToCli));
         if (mapFromCli != null)
            r.setMapFromCli (new String (mapFromCli));
         if (mapToCli != null)
            r.setMapToCli (new String (mapToCli));
         if (fromExtension != null)
            r.setFromExtension (new String (fromExtension));
         if (toExtension != null)
            r.setToExtension (new String (toExtension));
         r.setCallDirection (callDirection.intValue());
         if (dtmfDigits != null)
            r.setDtmfDigits (new String (dtmfDigits));
         r.setAudioEncoding (audioEncoding.shortValue());
         // The raw field is passed, so the Recording receives the encoded form whenever setNotes
         // encoded it, not the decoded text that getNotes would return.
         if (notes != null)
            r.setNotes (new String (notes));
         if (agentName != null)
            r.setAgentName (new String (agentName));
         // These flags reach the Recording only through its no-argument setters, and only when
         // TRUE. FALSE and null both leave the new Recording's own default.
         if (damaged!= null && damaged.booleanValue())
            r.setDamaged();
         if (continued!= null && continued.booleanValue())
            r.setContinued();
         if (timedout!= null && timedout.booleanValue())
            r.setTimedOut();
         // Tagged and archived take an explicit boolean, with null read as false.
         r.setTagged (tagged == null ? false : tagged.booleanValue());
         r.setArchived (archived == null ? false : archived.booleanValue());
         if (emergency != null && emergency.booleanValue())
            r.setEmergency();
         if (broadcast != null && broadcast.booleanValue())
            r.setBroadcast();
         if (multicast != null && multicast.booleanValue())
            r.setMulticast();
         if (doNotDelete != null && doNotDelete.booleanValue())
            r.setLocked();
         return r;
      }

      // Two entities are equal only when they hold the same non-null id and null-safe equal
      // versions. An entity without an id equals nothing but itself.
      @Override
      public boolean equals(Object rhs) 
      {
        if (this == rhs) return true;
	// instanceof already rejects null. Subclass instances also pass this test.
	if (rhs == null || !(rhs instanceof RecordingMetaData))
            return false;
        // No instance yet saved to the repository
	if (this.id == null)
            return false;
        RecordingMetaData that = (RecordingMetaData)rhs;
        // Versions compare null-safely. Id 7 with version 2 equals another id 7 with version 2,
        // but not one with version 3, even though both have the same hash code.
        return this.id.equals (that.getId())  &&  (this.version == null ? that.getVersion() == null : this.version.equals (that.getVersion()));
      }

      @Override
      public int hashCode() 
      {
        // The hash uses id alone, which fits equals because equal entities share an id. Without an
        // id it falls back to identity hashing, so the value changes once an id is assigned.
        if (id != null)
            return id.hashCode();
        else
            return super.hashCode();
      }

    // Raw field accessors used by the persistence callbacks below and by the public accessors.
    // Unlike the public ones, they never notify the tracker.
    public Long __odbHidden_getId() {
        return this.id;
    }
    public void __odbHidden_setId(Long var) {
        this.id = var;
    }
    public Long __odbHidden_getVersion() {
        return this.version;
    }
    public void __odbHidden_setVersion(Long var) {
        this.version = var;
    }
    public String __odbHidden_getFileName() {
        return this.fileName;
    }
    public void __odbHidden_setFileName(String var) {
        this.fileName = var;
    }
    public Long __odbHidden_getFileSize() {
        return this.fileSize;
    }
    public void __odbHidden_setFileSize(Long var) {
        this.fileSize = var;
    }
    public Integer __odbHidden_getChecksum() {
        return this.checksum;
    }
    public void __odbHidden_setChecksum(Integer var) {
        this.checksum = var;
    }
    public Short __odbHidden_getChannelNumber() {
        return this.channelNumber;
    }
    public void __odbHidden_setChannelNumber(Short var) {
        this.channelNumber = var;
    }
    public String __odbHidden_getRecorderId() {
        return this.recorderId;
    }
    public void __odbHidden_setRecorderId(String var) {
        this.recorderId = var;
    }
    public String __odbHidden_getTimeZoneId() {
        return this.timeZoneId;
    }
    public void __odbHidden_setTimeZoneId(String var) {
        this.timeZoneId = var;
    }
    public Date __odbHidden_getStartDateTime() {
        return this.startDateTime;
    }
    public void __odbHidden_setStartDateTime(Date var) {
        this.startDateTime = var;
    }
    public Date __odbHidden_getStartDate() {
        return this.startDate;
    }
    public void __odbHidden_setStartDate(Date var) {
        this.startDate = var;
    }
    public Date __odbHidden_getStartTime() {
        return this.startTime;
    }
    public void __odbHidden_setStartTime(Date var) {
        this.startTime = var;
    }
    public Long __odbHidden_getDuration() {
        return this.duration;
    }
    public void __odbHidden_setDuration(Long var) {
        this.duration = var;
    }
    public Date __odbHidden_getEndDateTime() {
        return this.endDateTime;
    }
    public void __odbHidden_setEndDateTime(Date var) {
        this.endDateTime = var;
    }
    public Date __odbHidden_getEndDate() {
        return this.endDate;
    }
    public void __odbHidden_setEndDate(Date var) {
        this.endDate = var;
    }
    public Date __odbHidden_getEndTime() {
        return this.endTime;
    }
    public void __odbHidden_setEndTime(Date var) {
        this.endTime = var;
    }
    public String __odbHidden_getRawToCli() {
        return this.rawToCli;
    }
    public void __odbHidden_setRawToCli(String var) {
        this.rawToCli = var;
    }
    public String __odbHidden_getRawFromCli() {
        return this.rawFromCli;
    }
    public void __odbHidden_setRawFromCli(String var) {
        this.rawFromCli = var;
    }
    public String __odbHidden_getMapToCli() {
        return this.mapToCli;
    }
    public void __odbHidden_setMapToCli(String var) {
        this.mapToCli = var;
    }
    public String __odbHidden_getMapFromCli() {
        return this.mapFromCli;
    }
    public void __odbHidden_setMapFromCli(String var) {
        this.mapFromCli = var;
    }
    public String __odbHidden_getToExtension() {
        return this.toExtension;
    }
    public void __odbHidden_setToExtension(String var) {
        this.toExtension = var;
    }
    public String __odbHidden_getFromExtension() {
        return this.fromExtension;
    }
    public void __odbHidden_setFromExtension(String var) {
        this.fromExtension = var;
    }
    public Integer __odbHidden_getCallDirection() {
        return this.callDirection;
    }
    public void __odbHidden_setCallDirection(Integer var) {
        this.callDirection = var;
    }
    public String __odbHidden_getDtmfDigits() {
        return this.dtmfDigits;
    }
    public void __odbHidden_setDtmfDigits(String var) {
        this.dtmfDigits = var;
    }
    public Short __odbHidden_getAudioEncoding() {
        return this.audioEncoding;
    }
    public void __odbHidden_setAudioEncoding(Short var) {
        this.audioEncoding = var;
    }
    // Returns decoded text when the stored value is non-null and DBCodec.isEncoded reports it as
    // encoded. Otherwise it returns the stored value unchanged.
    public String __odbHidden_getNotes() {
        if ((this.notes != null) && DBCodec.isEncoded (this.notes))
            return DBCodec.decode (this.notes);
        else
            return this.notes;
    }
    // Stores an already encoded value as is and encodes anything else, so an encoded string is
    // never encoded twice. A null value is also handed to DBCodec.isEncoded and, unless reported
    // as encoded, to DBCodec.encode.
    public void __odbHidden_setNotes(String var) {
        if (DBCodec.isEncoded (var))
            this.notes = var;
        else
            this.notes = DBCodec.encode (var);
    }
    public String __odbHidden_getAgentName() {
        return this.agentName;
    }
    public void __odbHidden_setAgentName(String var) {
        this.agentName = var;
    }
    public Boolean __odbHidden_getDamaged() {
        return this.damaged;
    }
    public void __odbHidden_setDamaged(Boolean var) {
        this.damaged = var;
    }
    public Boolean __odbHidden_getContinued() {
        return this.continued;
    }
    public void __odbHidden_setContinued(Boolean var) {
        this.continued = var;
    }
    public Boolean __odbHidden_getTimedout() {
        return this.timedout;
    }
    public void __odbHidden_setTimedout(Boolean var) {
        this.timedout = var;
    }
    public Boolean __odbHidden_getTagged() {
        return this.tagged;
    }
    public void __odbHidden_setTagged(Boolean var) {
        this.tagged = var;
    }
    public Boolean __odbHidden_getArchived() {
        return this.archived;
    }
    public void __odbHidden_setArchived(Boolean var) {
        this.archived = var;
    }
    public Boolean __odbHidden_getEmergency() {
        return this.emergency;
    }
    public void __odbHidden_setEmergency(Boolean var) {
        this.emergency = var;
    }
    public Boolean __odbHidden_getBroadcast() {
        return this.broadcast;
    }
    public void __odbHidden_setBroadcast(Boolean var) {
        this.broadcast = var;
    }
    public Boolean __odbHidden_getMulticast() {
        return this.multicast;
    }
    public void __odbHidden_setMulticast(Boolean var) {
        this.multicast = var;
    }
    public Boolean __odbHidden_getDoNotDelete() {
        return this.doNotDelete;
    }
    public void __odbHidden_setDoNotDelete(Boolean var) {
        this.doNotDelete = var;
    }

    // Tracker attached by the persistence layer. It is transient, so Java serialization skips it.
    // While it is null, every public accessor acts as a plain field access.
    protected transient Tracker __odbTracker;
    // Attaches or detaches the tracker that all public setters and getters consult.
    public void __odbSetTracker(Tracker tracker) {
        __odbTracker = tracker;
    }
    public Tracker __odbGetTracker() {
        return __odbTracker;
    }

    // Supplies a new empty instance of this class through the no-argument constructor.
    public TrackableUserType __odbNewInstance() {
        return new RecordingMetaData();
    }

    /**
     * ODB generated method
     */

    public void setId(Long var) {
        // The tracker is told about the change only when beforeModifyMember returns true, and
        // afterModify then runs after the field is written. In every case the value is stored.
        // Index 0 identifies id to the tracker.
        if (__odbTracker != null && __odbTracker.beforeModifyMember(0)) {
            __odbHidden_setId(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setId(var);
        }
    }

    // The @Id and generator mapping sit on this getter, so the entity is mapped through its getter
    // properties. beforeAccess receives index 0 before the value is returned.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RecordingMetaData_sequence")
    public Long getId() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(0);
        }
        return __odbHidden_getId();
    }

    // Writes the version at index 1, with the same notify-then-write pattern as setId.
    public void setVersion(Long var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(1)) {
            __odbHidden_setVersion(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setVersion(var);
        }
    }

    // The @Version mapping on this getter marks member 1 as the optimistic-lock counter.
    @Version
    public Long getVersion() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(1);
        }
        return __odbHidden_getVersion();
    }

    // File name at index 2. The tracker is notified only when beforeModifyMember(2) returns true.
    public void setFileName(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(2)) {
            __odbHidden_setFileName(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setFileName(var);
        }
    }

    // fileName is mapped as non-optional.
    @Basic(optional = false)
    public String getFileName() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(2);
        }
        return __odbHidden_getFileName();
    }

    // File size at index 3. The Recording constructor is the only code here that derives its value
    // from disk.
    public void setFileSize(Long var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(3)) {
            __odbHidden_setFileSize(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setFileSize(var);
        }
    }

    // fileSize is mapped as non-optional. The Recording constructor always sets it, to 0 when
    // there is no file name.
    @Basic(optional = false)
    public Long getFileSize() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(3);
        }
        return __odbHidden_getFileSize();
    }

    // Checksum at index 4.
    public void setChecksum(Integer var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(4)) {
            __odbHidden_setChecksum(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setChecksum(var);
        }
    }

    // checksum has a plain @Basic mapping with no optional attribute.
    @Basic
    public Integer getChecksum() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(4);
        }
        return __odbHidden_getChecksum();
    }

    // Recorder id at index 5. Its field is declared before channelNumber, matching the index
    // order.
    public void setRecorderId(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(5)) {
            __odbHidden_setRecorderId(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setRecorderId(var);
        }
    }

    // recorderId is mapped as non-optional.
    @Basic(optional = false)
    public String getRecorderId() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(5);
        }
        return __odbHidden_getRecorderId();
    }

    // Channel number at index 6, stored as a Short.
    public void setChannelNumber(Short var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(6)) {
            __odbHidden_setChannelNumber(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setChannelNumber(var);
        }
    }

    // channelNumber is mapped as non-optional. __odbGetNumMember widens it to long.
    @Basic(optional = false)
    public Short getChannelNumber() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(6);
        }
        return __odbHidden_getChannelNumber();
    }

    // Time zone id at index 7. Setting it here does not recompute the split date and time columns.
    public void setTimeZoneId(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(7)) {
            __odbHidden_setTimeZoneId(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setTimeZoneId(var);
        }
    }

    // timeZoneId is mapped as non-optional.
    @Basic(optional = false)
    public String getTimeZoneId() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(7);
        }
        return __odbHidden_getTimeZoneId();
    }

    // Full start timestamp at index 8. Changing it here leaves startDate, startTime and all end
    // values as they were.
    public void setStartDateTime(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(8)) {
            __odbHidden_setStartDateTime(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setStartDateTime(var);
        }
    }

    // Mapped as a non-optional TIMESTAMP.
    @Basic(optional= false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStartDateTime() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(8);
        }
        return __odbHidden_getStartDateTime();
    }

    // Start date at index 9. The write paths wrap this member with the same writer flag used for
    // endDate.
    public void setStartDate(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(9)) {
            __odbHidden_setStartDate(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setStartDate(var);
        }
    }

    // Mapped as a non-optional DATE temporal.
    @Basic(optional = false)
    @Temporal(TemporalType.DATE)
    public Date getStartDate() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(9);
        }
        return __odbHidden_getStartDate();
    }

    // Start time at index 10. The write paths wrap this member with the same writer flag used for
    // endTime.
    public void setStartTime(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(10)) {
            __odbHidden_setStartTime(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setStartTime(var);
        }
    }

    // Mapped as a non-optional TIME temporal.
    @Basic(optional = false)
    @Temporal(TemporalType.TIME)
    public Date getStartTime() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(10);
        }
        return __odbHidden_getStartTime();
    }

    // Duration at index 11. Changing it here leaves the end values unchanged.
    public void setDuration(Long var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(11)) {
            __odbHidden_setDuration(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setDuration(var);
        }
    }

    // duration has a plain @Basic mapping and is one of the members __odbGetNumMember returns as a
    // long.
    @Basic
    public Long getDuration() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(11);
        }
        return __odbHidden_getDuration();
    }

    // End timestamp at index 12, normally start plus duration as computed in the Recording
    // constructor.
    public void setEndDateTime(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(12)) {
            __odbHidden_setEndDateTime(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setEndDateTime(var);
        }
    }

    // Mapped as a non-optional TIMESTAMP.
    @Basic(optional= false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getEndDateTime() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(12);
        }
        return __odbHidden_getEndDateTime();
    }

    // End date at index 13.
    public void setEndDate(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(13)) {
            __odbHidden_setEndDate(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setEndDate(var);
        }
    }

    // Mapped as a non-optional DATE temporal, like startDate.
    @Basic(optional = false)
    @Temporal(TemporalType.DATE)
    public Date getEndDate() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(13);
        }
        return __odbHidden_getEndDate();
    }

    // End time at index 14.
    public void setEndTime(Date var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(14)) {
            __odbHidden_setEndTime(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setEndTime(var);
        }
    }

    // Mapped as a non-optional TIME temporal, like startTime.
    @Basic(optional = false)
    @Temporal(TemporalType.TIME)
    public Date getEndTime() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(14);
        }
        return __odbHidden_getEndTime();
    }

    // Raw destination CLI at index 15.
    public void setRawToCli(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(15)) {
            __odbHidden_setRawToCli(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setRawToCli(var);
        }
    }

    @Basic
    public String getRawToCli() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(15);
        }
        return __odbHidden_getRawToCli();
    }

    // Raw origin CLI at index 16.
    public void setRawFromCli(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(16)) {
            __odbHidden_setRawFromCli(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setRawFromCli(var);
        }
    }

    @Basic
    public String getRawFromCli() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(16);
        }
        return __odbHidden_getRawFromCli();
    }

    // Mapped destination CLI at index 17. The class-level indices pair it with mapFromCli.
    public void setMapToCli(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(17)) {
            __odbHidden_setMapToCli(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setMapToCli(var);
        }
    }

    @Basic
    public String getMapToCli() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(17);
        }
        return __odbHidden_getMapToCli();
    }

    // Mapped origin CLI at index 18.
    public void setMapFromCli(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(18)) {
            __odbHidden_setMapFromCli(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setMapFromCli(var);
        }
    }

    @Basic
    public String getMapFromCli() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(18);
        }
        return __odbHidden_getMapFromCli();
    }

    // Destination extension at index 19. Several class-level indices combine it with fromExtension
    // and the start or end columns.
    public void setToExtension(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(19)) {
            __odbHidden_setToExtension(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setToExtension(var);
        }
    }

    @Basic
    public String getToExtension() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(19);
        }
        return __odbHidden_getToExtension();
    }

    // Origin extension at index 20.
    public void setFromExtension(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(20)) {
            __odbHidden_setFromExtension(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setFromExtension(var);
        }
    }

    @Basic
    public String getFromExtension() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(20);
        }
        return __odbHidden_getFromExtension();
    }

    // Call direction at index 21, stored as an Integer.
    public void setCallDirection(Integer var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(21)) {
            __odbHidden_setCallDirection(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setCallDirection(var);
        }
    }

    // callDirection is one of the numeric members that __odbGetNumMember widens to long.
    @Basic
    public Integer getCallDirection() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(21);
        }
        return __odbHidden_getCallDirection();
    }

    // DTMF digits at index 22.
    public void setDtmfDigits(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(22)) {
            __odbHidden_setDtmfDigits(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setDtmfDigits(var);
        }
    }

    @Basic
    public String getDtmfDigits() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(22);
        }
        return __odbHidden_getDtmfDigits();
    }

    // Audio encoding at index 23, stored as a Short.
    public void setAudioEncoding(Short var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(23)) {
            __odbHidden_setAudioEncoding(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setAudioEncoding(var);
        }
    }

    @Basic
    public Short getAudioEncoding() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(23);
        }
        return __odbHidden_getAudioEncoding();
    }

    // Notes at index 24. The value then passes through __odbHidden_setNotes, so plain text is
    // stored encoded.
    public void setNotes(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(24)) {
            __odbHidden_setNotes(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setNotes(var);
        }
    }

    // Returns the decoded notes whenever the stored value is reported as encoded.
    @Basic
    public String getNotes() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(24);
        }
        return __odbHidden_getNotes();
    }

    // Agent name at index 25.
    public void setAgentName(String var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(25)) {
            __odbHidden_setAgentName(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setAgentName(var);
        }
    }

    @Basic
    public String getAgentName() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(25);
        }
        return __odbHidden_getAgentName();
    }

    // Damaged flag at index 26. Boolean members 26 to 34 all follow this pattern and accept null.
    public void setDamaged(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(26)) {
            __odbHidden_setDamaged(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setDamaged(var);
        }
    }

    @Basic
    public Boolean getDamaged() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(26);
        }
        return __odbHidden_getDamaged();
    }

    // Continued flag at index 27.
    public void setContinued(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(27)) {
            __odbHidden_setContinued(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setContinued(var);
        }
    }

    @Basic
    public Boolean getContinued() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(27);
        }
        return __odbHidden_getContinued();
    }

    // Timed-out flag at index 28.
    public void setTimedout(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(28)) {
            __odbHidden_setTimedout(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setTimedout(var);
        }
    }

    @Basic
    public Boolean getTimedout() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(28);
        }
        return __odbHidden_getTimedout();
    }

    // Tagged flag at index 29. toRecording reads null as false.
    public void setTagged(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(29)) {
            __odbHidden_setTagged(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setTagged(var);
        }
    }

    @Basic
    public Boolean getTagged() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(29);
        }
        return __odbHidden_getTagged();
    }

    // Archived flag at index 30. toRecording reads null as false.
    public void setArchived(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(30)) {
            __odbHidden_setArchived(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setArchived(var);
        }
    }

    @Basic
    public Boolean getArchived() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(30);
        }
        return __odbHidden_getArchived();
    }

    // Emergency flag at index 31.
    public void setEmergency(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(31)) {
            __odbHidden_setEmergency(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setEmergency(var);
        }
    }

    @Basic
    public Boolean getEmergency() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(31);
        }
        return __odbHidden_getEmergency();
    }

    // Broadcast flag at index 32.
    public void setBroadcast(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(32)) {
            __odbHidden_setBroadcast(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setBroadcast(var);
        }
    }

    @Basic
    public Boolean getBroadcast() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(32);
        }
        return __odbHidden_getBroadcast();
    }

    // Multicast flag at index 33.
    public void setMulticast(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(33)) {
            __odbHidden_setMulticast(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setMulticast(var);
        }
    }

    @Basic
    public Boolean getMulticast() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(33);
        }
        return __odbHidden_getMulticast();
    }

    // Do-not-delete flag at index 34, the highest member index.
    public void setDoNotDelete(Boolean var) {
        if (__odbTracker != null && __odbTracker.beforeModifyMember(34)) {
            __odbHidden_setDoNotDelete(var);
            __odbTracker.afterModify();
        } else {
            __odbHidden_setDoNotDelete(var);
        }
    }

    // The last tracked getter, reporting index 34 to beforeAccess.
    @Basic
    public Boolean getDoNotDelete() {
        if (__odbTracker != null) {
            __odbTracker.beforeAccess(34);
        }
        return __odbHidden_getDoNotDelete();
    }

    // 35 covers indices 0 through 34. Adding a persistent member means raising this count and
    // extending every index switch below.
    public static int __odbGetMemberCount() {
        return 35;
    }

    // Resets members 2 through 34 to null through the raw setters and leaves id and version as
    // they are. Notes is cleared through its encoding setter, so DBCodec's handling of null
    // decides what the field ends up holding.
    public void __odbClear() {
        __odbHidden_setFileName(null);
        __odbHidden_setFileSize(null);
        __odbHidden_setChecksum(null);
        __odbHidden_setRecorderId(null);
        __odbHidden_setChannelNumber(null);
        __odbHidden_setTimeZoneId(null);
        __odbHidden_setStartDateTime(null);
        __odbHidden_setStartDate(null);
        __odbHidden_setStartTime(null);
        __odbHidden_setDuration(null);
        __odbHidden_setEndDateTime(null);
        __odbHidden_setEndDate(null);
        __odbHidden_setEndTime(null);
        __odbHidden_setRawToCli(null);
        __odbHidden_setRawFromCli(null);
        __odbHidden_setMapToCli(null);
        __odbHidden_setMapFromCli(null);
        __odbHidden_setToExtension(null);
        __odbHidden_setFromExtension(null);
        __odbHidden_setCallDirection(null);
        __odbHidden_setDtmfDigits(null);
        __odbHidden_setAudioEncoding(null);
        __odbHidden_setNotes(null);
        __odbHidden_setAgentName(null);
        __odbHidden_setDamaged(null);
        __odbHidden_setContinued(null);
        __odbHidden_setTimedout(null);
        __odbHidden_setTagged(null);
        __odbHidden_setArchived(null);
        __odbHidden_setEmergency(null);
        __odbHidden_setBroadcast(null);
        __odbHidden_setMulticast(null);
        __odbHidden_setDoNotDelete(null);
    }

    // Writes members 2 through 34 in index order, leaving out id and version. Strings go through
    // writeStringValue, and every other member goes through writeElement with the type at its own
    // index. __odbReadContent must consume the values in exactly this order.
    public void __odbWriteContent(OType[] types, OWriter out) {
        out.writeStringValue(__odbHidden_getFileName());
        out.writeElement(types[3], __odbHidden_getFileSize());
        out.writeElement(types[4], __odbHidden_getChecksum());
        out.writeStringValue(__odbHidden_getRecorderId());
        out.writeElement(types[6], __odbHidden_getChannelNumber());
        out.writeStringValue(__odbHidden_getTimeZoneId());
        out.writeElement(types[8], __odbHidden_getStartDateTime());
        // Each date-only and time-only member is written with a changed writer flag, and the
        // previous flags returned by setMemberFlags are restored right after, so no later member
        // inherits them. The DATE members 9 and 13 share one flag value, and the TIME members 10
        // and 14 share the other, in line with their @Temporal mappings.
        int __odbFlags9 = out.setMemberFlags(0x1000);
        out.writeElement(types[9], __odbHidden_getStartDate());
        out.setMemberFlags(__odbFlags9);
        int __odbFlags10 = out.setMemberFlags(0x2000);
        out.writeElement(types[10], __odbHidden_getStartTime());
        out.setMemberFlags(__odbFlags10);
        out.writeElement(types[11], __odbHidden_getDuration());
        out.writeElement(types[12], __odbHidden_getEndDateTime());
        int __odbFlags13 = out.setMemberFlags(0x1000);
        out.writeElement(types[13], __odbHidden_getEndDate());
        out.setMemberFlags(__odbFlags13);
        int __odbFlags14 = out.setMemberFlags(0x2000);
        out.writeElement(types[14], __odbHidden_getEndTime());
        out.setMemberFlags(__odbFlags14);
        out.writeStringValue(__odbHidden_getRawToCli());
        out.writeStringValue(__odbHidden_getRawFromCli());
        out.writeStringValue(__odbHidden_getMapToCli());
        out.writeStringValue(__odbHidden_getMapFromCli());
        out.writeStringValue(__odbHidden_getToExtension());
        out.writeStringValue(__odbHidden_getFromExtension());
        out.writeElement(types[21], __odbHidden_getCallDirection());
        out.writeStringValue(__odbHidden_getDtmfDigits());
        out.writeElement(types[23], __odbHidden_getAudioEncoding());
        // Notes is written through the decoding accessor, so the writer receives decoded text
        // whenever the field holds an encoded value.
        out.writeStringValue(__odbHidden_getNotes());
        out.writeStringValue(__odbHidden_getAgentName());
        out.writeElement(types[26], __odbHidden_getDamaged());
        out.writeElement(types[27], __odbHidden_getContinued());
        out.writeElement(types[28], __odbHidden_getTimedout());
        out.writeElement(types[29], __odbHidden_getTagged());
        out.writeElement(types[30], __odbHidden_getArchived());
        out.writeElement(types[31], __odbHidden_getEmergency());
        out.writeElement(types[32], __odbHidden_getBroadcast());
        out.writeElement(types[33], __odbHidden_getMulticast());
        out.writeElement(types[34], __odbHidden_getDoNotDelete());
    }

    // Reads members 2 through 34 in the same order __odbWriteContent wrote them. Non-string values
    // come from readAndAdjust on the member descriptor at the same index and are cast to the
    // field's type.
    public void __odbReadContent(OMember[] memberInfo, OReader in) {
        __odbHidden_setFileName(in.readStringValue());
        __odbHidden_setFileSize((Long) memberInfo[3].readAndAdjust(in));
        __odbHidden_setChecksum((Integer) memberInfo[4].readAndAdjust(in));
        __odbHidden_setRecorderId(in.readStringValue());
        __odbHidden_setChannelNumber((Short) memberInfo[6].readAndAdjust(in));
        __odbHidden_setTimeZoneId(in.readStringValue());
        __odbHidden_setStartDateTime((Date) memberInfo[8].readAndAdjust(in));
        __odbHidden_setStartDate((Date) memberInfo[9].readAndAdjust(in));
        __odbHidden_setStartTime((Date) memberInfo[10].readAndAdjust(in));
        __odbHidden_setDuration((Long) memberInfo[11].readAndAdjust(in));
        __odbHidden_setEndDateTime((Date) memberInfo[12].readAndAdjust(in));
        __odbHidden_setEndDate((Date) memberInfo[13].readAndAdjust(in));
        __odbHidden_setEndTime((Date) memberInfo[14].readAndAdjust(in));
        __odbHidden_setRawToCli(in.readStringValue());
        __odbHidden_setRawFromCli(in.readStringValue());
        __odbHidden_setMapToCli(in.readStringValue());
        __odbHidden_setMapFromCli(in.readStringValue());
        __odbHidden_setToExtension(in.readStringValue());
        __odbHidden_setFromExtension(in.readStringValue());
        __odbHidden_setCallDirection((Integer) memberInfo[21].readAndAdjust(in));
        __odbHidden_setDtmfDigits(in.readStringValue());
        __odbHidden_setAudioEncoding((Short) memberInfo[23].readAndAdjust(in));
        // The value read goes through __odbHidden_setNotes, which encodes it unless DBCodec
        // reports it as already encoded.
        __odbHidden_setNotes(in.readStringValue());
        __odbHidden_setAgentName(in.readStringValue());
        __odbHidden_setDamaged((Boolean) memberInfo[26].readAndAdjust(in));
        __odbHidden_setContinued((Boolean) memberInfo[27].readAndAdjust(in));
        __odbHidden_setTimedout((Boolean) memberInfo[28].readAndAdjust(in));
        __odbHidden_setTagged((Boolean) memberInfo[29].readAndAdjust(in));
        __odbHidden_setArchived((Boolean) memberInfo[30].readAndAdjust(in));
        __odbHidden_setEmergency((Boolean) memberInfo[31].readAndAdjust(in));
        __odbHidden_setBroadcast((Boolean) memberInfo[32].readAndAdjust(in));
        __odbHidden_setMulticast((Boolean) memberInfo[33].readAndAdjust(in));
        __odbHidden_setDoNotDelete((Boolean) memberInfo[34].readAndAdjust(in));
    }

    // Writes the single member chosen by its index, using the same string or element choice and
    // flag handling as __odbWriteContent. It covers id (0) and members 2 through 34. Index 1, like
    // any index not listed, reaches the default branch.
    public void __odbWriteMember(OMember member, OWriter out) {
        switch (member.getMemberIx()) {
            case 0:
                out.writeElement(member.getType(), __odbHidden_getId());
                break;
            case 2:
                out.writeStringValue(__odbHidden_getFileName());
                break;
            case 3:
                out.writeElement(member.getType(), __odbHidden_getFileSize());
                break;
            case 4:
                out.writeElement(member.getType(), __odbHidden_getChecksum());
                break;
            case 5:
                out.writeStringValue(__odbHidden_getRecorderId());
                break;
            case 6:
                out.writeElement(member.getType(), __odbHidden_getChannelNumber());
                break;
            case 7:
                out.writeStringValue(__odbHidden_getTimeZoneId());
                break;
            case 8:
                out.writeElement(member.getType(), __odbHidden_getStartDateTime());
                break;
            // The same save-and-restore of the writer flags as in __odbWriteContent, applied to
            // one member.
            case 9: {
                    int __odbFlags9 = out.setMemberFlags(0x1000);
                    out.writeElement(member.getType(), __odbHidden_getStartDate());
                    out.setMemberFlags(__odbFlags9);
                } break;
            case 10: {
                    int __odbFlags10 = out.setMemberFlags(0x2000);
                    out.writeElement(member.getType(), __odbHidden_getStartTime());
                    out.setMemberFlags(__odbFlags10);
                } break;
            case 11:
                out.writeElement(member.getType(), __odbHidden_getDuration());
                break;
            case 12:
                out.writeElement(member.getType(), __odbHidden_getEndDateTime());
                break;
            case 13: {
                    int __odbFlags13 = out.setMemberFlags(0x1000);
                    out.writeElement(member.getType(), __odbHidden_getEndDate());
                    out.setMemberFlags(__odbFlags13);
                } break;
            case 14: {
                    int __odbFlags14 = out.setMemberFlags(0x2000);
                    out.writeElement(member.getType(), __odbHidden_getEndTime());
                    out.setMemberFlags(__odbFlags14);
                } break;
            case 15:
                out.writeStringValue(__odbHidden_getRawToCli());
                break;
            case 16:
                out.writeStringValue(__odbHidden_getRawFromCli());
                break;
            case 17:
                out.writeStringValue(__odbHidden_getMapToCli());
                break;
            case 18:
                out.writeStringValue(__odbHidden_getMapFromCli());
                break;
            case 19:
                out.writeStringValue(__odbHidden_getToExtension());
                break;
            case 20:
                out.writeStringValue(__odbHidden_getFromExtension());
                break;
            case 21:
                out.writeElement(member.getType(), __odbHidden_getCallDirection());
                break;
            case 22:
                out.writeStringValue(__odbHidden_getDtmfDigits());
                break;
            case 23:
                out.writeElement(member.getType(), __odbHidden_getAudioEncoding());
                break;
            case 24:
                out.writeStringValue(__odbHidden_getNotes());
                break;
            case 25:
                out.writeStringValue(__odbHidden_getAgentName());
                break;
            case 26:
                out.writeElement(member.getType(), __odbHidden_getDamaged());
                break;
            case 27:
                out.writeElement(member.getType(), __odbHidden_getContinued());
                break;
            case 28:
                out.writeElement(member.getType(), __odbHidden_getTimedout());
                break;
            case 29:
                out.writeElement(member.getType(), __odbHidden_getTagged());
                break;
            case 30:
                out.writeElement(member.getType(), __odbHidden_getArchived());
                break;
            case 31:
                out.writeElement(member.getType(), __odbHidden_getEmergency());
                break;
            case 32:
                out.writeElement(member.getType(), __odbHidden_getBroadcast());
                break;
            case 33:
                out.writeElement(member.getType(), __odbHidden_getMulticast());
                break;
            case 34:
                out.writeElement(member.getType(), __odbHidden_getDoNotDelete());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // Reads the single member chosen by its index. The cases mirror __odbWriteMember, so a
    // member's read and write forms must change together.
    public void __odbReadMember(OMember member, OReader in) {
        switch (member.getMemberIx()) {
            case 0:
                __odbHidden_setId((Long) member.readAndAdjust(in));
                break;
            case 2:
                __odbHidden_setFileName(in.readStringValue());
                break;
            case 3:
                __odbHidden_setFileSize((Long) member.readAndAdjust(in));
                break;
            case 4:
                __odbHidden_setChecksum((Integer) member.readAndAdjust(in));
                break;
            case 5:
                __odbHidden_setRecorderId(in.readStringValue());
                break;
            case 6:
                __odbHidden_setChannelNumber((Short) member.readAndAdjust(in));
                break;
            case 7:
                __odbHidden_setTimeZoneId(in.readStringValue());
                break;
            case 8:
                __odbHidden_setStartDateTime((Date) member.readAndAdjust(in));
                break;
            case 9:
                __odbHidden_setStartDate((Date) member.readAndAdjust(in));
                break;
            case 10:
                __odbHidden_setStartTime((Date) member.readAndAdjust(in));
                break;
            case 11:
                __odbHidden_setDuration((Long) member.readAndAdjust(in));
                break;
            case 12:
                __odbHidden_setEndDateTime((Date) member.readAndAdjust(in));
                break;
            case 13:
                __odbHidden_setEndDate((Date) member.readAndAdjust(in));
                break;
            case 14:
                __odbHidden_setEndTime((Date) member.readAndAdjust(in));
                break;
            case 15:
                __odbHidden_setRawToCli(in.readStringValue());
                break;
            case 16:
                __odbHidden_setRawFromCli(in.readStringValue());
                break;
            case 17:
                __odbHidden_setMapToCli(in.readStringValue());
                break;
            case 18:
                __odbHidden_setMapFromCli(in.readStringValue());
                break;
            case 19:
                __odbHidden_setToExtension(in.readStringValue());
                break;
            case 20:
                __odbHidden_setFromExtension(in.readStringValue());
                break;
            case 21:
                __odbHidden_setCallDirection((Integer) member.readAndAdjust(in));
                break;
            case 22:
                __odbHidden_setDtmfDigits(in.readStringValue());
                break;
            case 23:
                __odbHidden_setAudioEncoding((Short) member.readAndAdjust(in));
                break;
            case 24:
                __odbHidden_setNotes(in.readStringValue());
                break;
            case 25:
                __odbHidden_setAgentName(in.readStringValue());
                break;
            case 26:
                __odbHidden_setDamaged((Boolean) member.readAndAdjust(in));
                break;
            case 27:
                __odbHidden_setContinued((Boolean) member.readAndAdjust(in));
                break;
            case 28:
                __odbHidden_setTimedout((Boolean) member.readAndAdjust(in));
                break;
            case 29:
                __odbHidden_setTagged((Boolean) member.readAndAdjust(in));
                break;
            case 30:
                __odbHidden_setArchived((Boolean) member.readAndAdjust(in));
                break;
            case 31:
                __odbHidden_setEmergency((Boolean) member.readAndAdjust(in));
                break;
            case 32:
                __odbHidden_setBroadcast((Boolean) member.readAndAdjust(in));
                break;
            case 33:
                __odbHidden_setMulticast((Boolean) member.readAndAdjust(in));
                break;
            case 34:
                __odbHidden_setDoNotDelete((Boolean) member.readAndAdjust(in));
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // Sets any of the 35 members through the raw setters without notifying the tracker. A value of
    // the wrong type fails its cast with ClassCastException, and indices outside 0 to 34 throw
    // IllegalArgumentException.
    public void __odbSetMember(int memberIx, Object value) {
        switch(memberIx) {
            case 0: __odbHidden_setId((Long) value); break;
            case 1: __odbHidden_setVersion((Long) value); break;
            case 2: __odbHidden_setFileName((String) value); break;
            case 3: __odbHidden_setFileSize((Long) value); break;
            case 4: __odbHidden_setChecksum((Integer) value); break;
            case 5: __odbHidden_setRecorderId((String) value); break;
            case 6: __odbHidden_setChannelNumber((Short) value); break;
            case 7: __odbHidden_setTimeZoneId((String) value); break;
            case 8: __odbHidden_setStartDateTime((Date) value); break;
            case 9: __odbHidden_setStartDate((Date) value); break;
            case 10: __odbHidden_setStartTime((Date) value); break;
            case 11: __odbHidden_setDuration((Long) value); break;
            case 12: __odbHidden_setEndDateTime((Date) value); break;
            case 13: __odbHidden_setEndDate((Date) value); break;
            case 14: __odbHidden_setEndTime((Date) value); break;
            case 15: __odbHidden_setRawToCli((String) value); break;
            case 16: __odbHidden_setRawFromCli((String) value); break;
            case 17: __odbHidden_setMapToCli((String) value); break;
            case 18: __odbHidden_setMapFromCli((String) value); break;
            case 19: __odbHidden_setToExtension((String) value); break;
            case 20: __odbHidden_setFromExtension((String) value); break;
            case 21: __odbHidden_setCallDirection((Integer) value); break;
            case 22: __odbHidden_setDtmfDigits((String) value); break;
            case 23: __odbHidden_setAudioEncoding((Short) value); break;
            case 24: __odbHidden_setNotes((String) value); break;
            case 25: __odbHidden_setAgentName((String) value); break;
            case 26: __odbHidden_setDamaged((Boolean) value); break;
            case 27: __odbHidden_setContinued((Boolean) value); break;
            case 28: __odbHidden_setTimedout((Boolean) value); break;
            case 29: __odbHidden_setTagged((Boolean) value); break;
            case 30: __odbHidden_setArchived((Boolean) value); break;
            case 31: __odbHidden_setEmergency((Boolean) value); break;
            case 32: __odbHidden_setBroadcast((Boolean) value); break;
            case 33: __odbHidden_setMulticast((Boolean) value); break;
            case 34: __odbHidden_setDoNotDelete((Boolean) value); break;
            default: throw new IllegalArgumentException();
        }
    }

    // Returns any of the 35 members boxed, without tracker notification. For notes this is the
    // decoded text from the hidden getter.
    public Object __odbGetMember(int memberIx) {
        switch(memberIx) {
            case 0: return __odbHidden_getId();
            case 1: return __odbHidden_getVersion();
            case 2: return __odbHidden_getFileName();
            case 3: return __odbHidden_getFileSize();
            case 4: return __odbHidden_getChecksum();
            case 5: return __odbHidden_getRecorderId();
            case 6: return __odbHidden_getChannelNumber();
            case 7: return __odbHidden_getTimeZoneId();
            case 8: return __odbHidden_getStartDateTime();
            case 9: return __odbHidden_getStartDate();
            case 10: return __odbHidden_getStartTime();
            case 11: return __odbHidden_getDuration();
            case 12: return __odbHidden_getEndDateTime();
            case 13: return __odbHidden_getEndDate();
            case 14: return __odbHidden_getEndTime();
            case 15: return __odbHidden_getRawToCli();
            case 16: return __odbHidden_getRawFromCli();
            case 17: return __odbHidden_getMapToCli();
            case 18: return __odbHidden_getMapFromCli();
            case 19: return __odbHidden_getToExtension();
            case 20: return __odbHidden_getFromExtension();
            case 21: return __odbHidden_getCallDirection();
            case 22: return __odbHidden_getDtmfDigits();
            case 23: return __odbHidden_getAudioEncoding();
            case 24: return __odbHidden_getNotes();
            case 25: return __odbHidden_getAgentName();
            case 26: return __odbHidden_getDamaged();
            case 27: return __odbHidden_getContinued();
            case 28: return __odbHidden_getTimedout();
            case 29: return __odbHidden_getTagged();
            case 30: return __odbHidden_getArchived();
            case 31: return __odbHidden_getEmergency();
            case 32: return __odbHidden_getBroadcast();
            case 33: return __odbHidden_getMulticast();
            case 34: return __odbHidden_getDoNotDelete();
            default: throw new IllegalArgumentException();
        }
    }

    // Only id and version accept a long here. The value is boxed into a Long before it is stored.
    public void __odbSetNumMember(int memberIx, long value) {
        switch(memberIx) {
            case 0: __odbHidden_setId(value); break;
            case 1: __odbHidden_setVersion(value); break;
            default: throw new IllegalArgumentException();
        }
    }

    // Numeric members are unboxed and widened to long, so a channel number of 3 comes back as 3L
    // and a null member throws NullPointerException. String, date and flag indices fall to the
    // default branch.
    public long __odbGetNumMember(int memberIx) {
        switch(memberIx) {
            case 0: return __odbHidden_getId();
            case 1: return __odbHidden_getVersion();
            case 3: return __odbHidden_getFileSize();
            case 4: return __odbHidden_getChecksum();
            case 6: return __odbHidden_getChannelNumber();
            case 11: return __odbHidden_getDuration();
            case 21: return __odbHidden_getCallDirection();
            case 23: return __odbHidden_getAudioEncoding();
            default: throw new IllegalArgumentException();
        }
    }

    // Clears one member by index, including id and version, which __odbClear leaves alone.
    public void __odbClearMember(int memberIx) {
        switch(memberIx) {
            case 0: __odbHidden_setId(null); break;
            case 1: __odbHidden_setVersion(null); break;
            case 2: __odbHidden_setFileName(null); break;
            case 3: __odbHidden_setFileSize(null); break;
            case 4: __odbHidden_setChecksum(null); break;
            case 5: __odbHidden_setRecorderId(null); break;
            case 6: __odbHidden_setChannelNumber(null); break;
            case 7: __odbHidden_setTimeZoneId(null); break;
            case 8: __odbHidden_setStartDateTime(null); break;
            case 9: __odbHidden_setStartDate(null); break;
            case 10: __odbHidden_setStartTime(null); break;
            case 11: __odbHidden_setDuration(null); break;
            case 12: __odbHidden_setEndDateTime(null); break;
            case 13: __odbHidden_setEndDate(null); break;
            case 14: __odbHidden_setEndTime(null); break;
            case 15: __odbHidden_setRawToCli(null); break;
            case 16: __odbHidden_setRawFromCli(null); break;
            case 17: __odbHidden_setMapToCli(null); break;
            case 18: __odbHidden_setMapFromCli(null); break;
            case 19: __odbHidden_setToExtension(null); break;
            case 20: __odbHidden_setFromExtension(null); break;
            case 21: __odbHidden_setCallDirection(null); break;
            case 22: __odbHidden_setDtmfDigits(null); break;
            case 23: __odbHidden_setAudioEncoding(null); break;
            case 24: __odbHidden_setNotes(null); break;
            case 25: __odbHidden_setAgentName(null); break;
            case 26: __odbHidden_setDamaged(null); break;
            case 27: __odbHidden_setContinued(null); break;
            case 28: __odbHidden_setTimedout(null); break;
            case 29: __odbHidden_setTagged(null); break;
            case 30: __odbHidden_setArchived(null); break;
            case 31: __odbHidden_setEmergency(null); break;
            case 32: __odbHidden_setBroadcast(null); break;
            case 33: __odbHidden_setMulticast(null); break;
            case 34: __odbHidden_setDoNotDelete(null); break;
            default: throw new IllegalArgumentException();
        }
    }

    // Returns the same constant held in __odbVersionCrc, and the two values must stay identical.
    public long __odbGetVersionCrc() {
        return 2046984391322749826L;
    }

    public static final long __odbVersionCrc = 2046984391322749826L;

    // Clones through Object.clone, passes the copy to Tracker.fixClone, and casts the result back
    // to this type.
    public Object __odbsuperClone() throws CloneNotSupportedException {
        return (RecordingMetaData)Tracker.fixClone(super.clone());
    }
}
