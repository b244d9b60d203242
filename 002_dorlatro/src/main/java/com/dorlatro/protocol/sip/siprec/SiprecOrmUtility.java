/*
 * Converts SIPREC recording metadata parsed from XML into an ORM graph of recording session,
 * session groups, communication sessions, participants, name IDs and media streams, and merges
 * later metadata into an existing graph. createRecordingSession builds the graph from complete
 * metadata. updateRecordingSession sends complete metadata to refreshRecordingSession, which
 * rebuilds the graph and carries version numbers forward, and partial metadata to
 * augmentRecordingSession, which adds new elements and closing times. flushRecordingSession drops
 * groups and sessions that have a disassociate time. Elements are linked by matching id strings,
 * so groups are built before sessions, and sessions before participants and streams; an id that
 * matches nothing raises SiprecException.
 */
package com.dorlatro.protocol.sip.siprec;

import com.dorlatro.protocol.sip.siprec.orm.SiprecCommsSession;
import com.dorlatro.protocol.sip.siprec.orm.SiprecCommsSessionGroup;
import com.dorlatro.protocol.sip.siprec.orm.SiprecMediaStream;
import com.dorlatro.protocol.sip.siprec.orm.SiprecNameID;
import com.dorlatro.protocol.sip.siprec.orm.SiprecParticipant;
import com.dorlatro.protocol.sip.siprec.orm.SiprecRecordingSession;
import com.dorlatro.protocol.sip.siprec.xml.CSGroup;
import com.dorlatro.protocol.sip.siprec.xml.CSRSAssociation;
import com.dorlatro.protocol.sip.siprec.xml.CommsSession;
import com.dorlatro.protocol.sip.siprec.xml.DataMode;
import com.dorlatro.protocol.sip.siprec.xml.MediaStream;
import com.dorlatro.protocol.sip.siprec.xml.NameID;
import com.dorlatro.protocol.sip.siprec.xml.PCSAssociation;
import com.dorlatro.protocol.sip.siprec.xml.Participant;
import com.dorlatro.protocol.sip.siprec.xml.RecordingSession;

import java.util.Date;
import java.util.Iterator;

/**
 * Преоразование XML представления метаданных сессии записи в ORM
 * представление.
 */
public class SiprecOrmUtility {

    /**
     * Copies the group id and only the times present in the XML; a missing time stays unset, and
     * callers check it for null to apply their own default or rejection.
     */
    private static SiprecCommsSessionGroup getCommunicationSessionGroup(
            CSGroup xmlCsg) {

        SiprecCommsSessionGroup ormCsg = new SiprecCommsSessionGroup();
        ormCsg.id = SiprecXmlUtility.getString(xmlCsg.getGroupId());
        if (xmlCsg.getAssociateTime() != null) {
            ormCsg.associateTime = SiprecXmlUtility.getDate(xmlCsg
                    .getAssociateTime());
        }
        if (xmlCsg.getDisassociateTime() != null) {
            ormCsg.disassociateTime = SiprecXmlUtility.getDate(xmlCsg
                    .getDisassociateTime());
        }

        return ormCsg;
    }

    /**
     * Copies only the id and label; the caller attaches the stream to its session through the
     * session id.
     */
    private static SiprecMediaStream getMediaStream(MediaStream xmlMs) {
        SiprecMediaStream ormMs = new SiprecMediaStream();
        ormMs.id = SiprecXmlUtility.getString(xmlMs.getStreamId());
        ormMs.label = xmlMs.getLabel();
        return ormMs;
    }

    /**
     * Builds one SiprecNameID per NameID element, in document order; the caller sets association
     * times and session membership from the participant-session associations.
     */
    private static SiprecParticipant getParticipant(Participant xmlP) {

        SiprecParticipant ormP = new SiprecParticipant();
        ormP.id = SiprecXmlUtility.getString(xmlP.getParticipantId());
        for (NameID xmlNameId : xmlP.getNameID()) {
            SiprecNameID ormNameId = getNameId(xmlNameId);
            ormP.nameIdList.add(ormNameId);
        }

        return ormP;
    }

    /**
     * The AOR is always copied; language and display name are copied only when a name element
     * exists.
     */
    private static SiprecNameID getNameId(NameID xmlNameId) {

        SiprecNameID ormNameId = new SiprecNameID();
        ormNameId.aor = xmlNameId.getAor();
        if (xmlNameId.getName() != null) {
            ormNameId.language = xmlNameId.getName().getLang();
            ormNameId.name = xmlNameId.getName().getValue();
        }

        return ormNameId;
    }

    /**
     * Copies the id and whichever start and stop times the XML has; the callers fill in group,
     * association times, participants and streams.
     */
    private static SiprecCommsSession getCommunicationSession(CommsSession xmlCs) {
        SiprecCommsSession ormCs = new SiprecCommsSession();
        ormCs.id = SiprecXmlUtility.getString(xmlCs.getSessionId());
        if (xmlCs.getStartTime() != null) {
            ormCs.startTime = SiprecXmlUtility.getDate(xmlCs.getStartTime());
        }
        if (xmlCs.getStopTime() != null) {
            ormCs.stopTime = SiprecXmlUtility.getDate(xmlCs.getStopTime());
        }
        return ormCs;
    }

    /**
     * Создание по XML объекта ORM RecordingSession для новой записи.
     * 
     * @param id идентификатор записи
     * @param startTime время начала записи
     * @param xmlRs XML-представление сессии записи
     * @return
     * @throws SiprecException
     */
    public static SiprecRecordingSession createRecordingSession(String id,
            Date startTime, RecordingSession xmlRs) throws SiprecException {

        // Only complete metadata describes the whole recording, which is needed to build it from
        // scratch; any other mode raises IllegalArgumentException rather than SiprecException.
        if (xmlRs.getDataMode() != DataMode.COMPLETE) {
            throw new IllegalArgumentException(
                    "Need complete <recording> element");
        }

        SiprecRecordingSession ormRs = new SiprecRecordingSession();
        // Id and start time come from the arguments, not the XML; refreshRecordingSession passes
        // the existing recording's values so they survive a rebuild.
        ormRs.id = id;
        ormRs.startTime = startTime;

        //
        // Группы сессий
        //
        for (CSGroup xmlCsg : xmlRs.getCsGroups()) {
            SiprecCommsSessionGroup ormCsg = getCommunicationSessionGroup(xmlCsg);
            // A group without an associate time counts as associated from the moment the recording
            // started.
            if (ormCsg.associateTime == null) {
                ormCsg.associateTime = ormRs.startTime;
            }
            ormRs.csGroupList.add(ormCsg);
        }

        //
        // Сессии записи и ассоциации сессии с записью
        //
        for (CommsSession xmlCs : xmlRs.getCommunicationSessions()) {
            SiprecCommsSession ormCs = getCommunicationSession(xmlCs);

            //
            // Привязка сессии к группе.
            //
            if (xmlCs.getGroupRef() != null) {
                // The group must already be in csGroupList, which is why groups are converted
                // first; an unknown id aborts the whole conversion.
                String groupId = SiprecXmlUtility.getString(xmlCs.getGroupRef());
                boolean isOk = false;
                for (SiprecCommsSessionGroup ormCsg : ormRs.csGroupList) {
                    if (groupId.compareTo(ormCsg.id) == 0) {
                        ormCs.csGroup = ormCsg;
                        isOk = true;
                        break;
                    }
                }
                if (!isOk) {
                    throw new SiprecException("Bad group-ref for session with session_id="
                            + ormCs.id);
                }
            }

            //
            // Ассоциация сессии с записью, привязка ассоциации сссии к записи
            //
            for (CSRSAssociation xmlCsrs : xmlRs.getCsrsAssociations()) {
                // Every session-recording association with this session's id applies its times, so
                // when there are duplicates the last one wins.
                String sessionId = SiprecXmlUtility.getString(xmlCsrs.getSessionId());
                if (sessionId.compareTo(ormCs.id) == 0) {
                    if (xmlCsrs.getAssociateTime() != null) {
                        ormCs.associateTime = SiprecXmlUtility.getDate(xmlCsrs.getAssociateTime());
                    }
                    if (xmlCsrs.getDisassociateTime() != null) {
                        ormCs.disassociateTime = SiprecXmlUtility.getDate(xmlCsrs.getDisassociateTime());
                    }
                }
            }
            // Defaults work as follows. With neither start nor associate time, the session is an
            // error. With only an associate time, such as 10:00, the start time also becomes
            // 10:00. With only a start time, the association falls back to the recording's start
            // time.
            if (ormCs.startTime == null && ormCs.associateTime == null) {
                throw new SiprecException(
                        "Bad start_time for session session_id=" + ormCs.id);
            } else if (ormCs.startTime == null) {
                ormCs.startTime = ormCs.associateTime;
            } else if (ormCs.associateTime == null) {
                ormCs.associateTime = ormRs.startTime;
            }

            ormRs.csList.add(ormCs);
        }

        //
        // Участники и их ассоциации с сессией, привязка ассоциаций участника к с нему
        //
        for (Participant xmlP : xmlRs.getParticipants()) {
            // A participant is added to every session its associations name, so the same object
            // can sit in several sessions' participant lists, carrying the times of the last
            // matching association.
            SiprecParticipant ormP = getParticipant(xmlP);

            boolean isOk = false;
            for (PCSAssociation xmlPcs : xmlRs.getPcsAssociations()) {
                String participantId = SiprecXmlUtility.getString(xmlPcs.getParticipantId());
                if (participantId.compareTo(ormP.id) == 0) {
                    if (xmlPcs.getAssociateTime() != null) {
                        ormP.associateTime = SiprecXmlUtility.getDate(xmlPcs.getAssociateTime());
                    }
                    if (xmlPcs.getDisassociateTime() != null) {
                        ormP.disassociateTime = SiprecXmlUtility.getDate(xmlPcs.getDisassociateTime());
                    }
                    String sessionId = SiprecXmlUtility.getString(xmlPcs.getSessionId());
                    for (SiprecCommsSession ormCs : ormRs.csList) {
                        if (sessionId.compareTo(ormCs.id) == 0) {
                            ormCs.pList.add(ormP);
                            isOk = true;
                            break;
                        }
                    }
                    // Reached when no association processed so far for this participant has
                    // matched a session in csList.
                    if (!isOk) {
                        throw new SiprecException(
                                "Bad session_id in participantsessionassoc with participant_id="
                                        + ormP.id);
                    }
                }
            }

            // A participant that has no association at all with any session is rejected.
            if (!isOk) {
                throw new SiprecException(
                        "Missing participantsessionassoc for participant with participant_id="
                                + ormP.id);
            }
        }

        //
        // Потоки записи и их ассоциации с сессией.
        //
        for (MediaStream xmlMs : xmlRs.getMediaStreams()) {
            SiprecMediaStream ormMs = getMediaStream(xmlMs);
            // Each stream must name a session built above, and it is appended to that session's
            // stream list.
            String sessionId = SiprecXmlUtility.getString(xmlMs.getSessionId());
            boolean isOk = false;
            for (SiprecCommsSession ormCs : ormRs.csList) {
                if (sessionId.compareTo(ormCs.id) == 0) {
                    ormCs.msList.add(ormMs);
                    isOk = true;
                    break;
                }
            }
            if (!isOk) {
                throw new SiprecException(
                        "Bad session_id for stream with stream_id=" + ormMs.id);
            }
        }

        //
        // Проверка на TURET: есть сессия без потоков
        //
        if (xmlRs.getCommunicationSessions().size() > 1
                && xmlRs.getMediaStreams().size() >= 1) {
            // isTuret is set only when there are at least two sessions, at least one stream, and
            // some session got no stream. Sessions A and B with a single stream on A set it; a
            // lone session never does.
            boolean isTurel = false;
            for (SiprecCommsSession ormCs : ormRs.csList) {
                if (ormCs.msList.size() == 0) {
                    isTurel = true;
                    break;
                }
            }
            if (isTurel) {
                ormRs.isTuret = true;
            }
        }

        return ormRs;
    }

    /**
     * Объединение данных XML представления сессий записи с объектом ORM представления
     * сессии записи.
     * 
     * @param ormRs
     * @param xmlRs
     * @return
     * @throws SiprecException
     */
    public static SiprecRecordingSession updateRecordingSession(
            SiprecRecordingSession ormRs, RecordingSession xmlRs)
            throws SiprecException {

        // Dispatches on data mode: complete metadata replaces the graph and partial metadata
        // merges into it; any other mode raises IllegalArgumentException.
        if (xmlRs.getDataMode() == DataMode.COMPLETE) {
            return SiprecOrmUtility.refreshRecordingSession(ormRs, xmlRs);
        } else if (xmlRs.getDataMode() == DataMode.PARTIAL) {
            return augmentRecordingSession(ormRs, xmlRs);
        } else {
            throw new IllegalArgumentException(
                    "Unknow type of <recording> element");
        }
    }

    /**
     * Обновление данных сесии записи по полному XML представлению.
     * Все компоненты, не указанные в новом XML-представлении, удаляются.
     * 
     * @param ormRs
     * @param xmlRs
     * @return
     * @throws SiprecException
     */
    public static SiprecRecordingSession refreshRecordingSession(
            SiprecRecordingSession ormRs, RecordingSession xmlRs)
            throws SiprecException {

        // Returns a new graph built from the XML with the existing id and start time; elements
        // absent from the XML are left out of the result.
        if (xmlRs.getDataMode() != DataMode.COMPLETE) {
            throw new IllegalArgumentException(
                    "Need complete <recording> element");
        }

        SiprecRecordingSession cOrmRs = createRecordingSession(ormRs.id,
                ormRs.startTime, xmlRs);

        //
        // Инкрементируем версионность подкмпонентов
        //
        cOrmRs.version = ormRs.version + 1;

        // Группы
        for (SiprecCommsSessionGroup cOrmCsg : cOrmRs.csGroupList) {
            // The recording version always rises by one. A group or session that indexOf finds in
            // the old lists, by the ORM classes' equals, gets the old version + 1, so old group
            // version 3 becomes 4. New elements keep the version the fresh object starts with.
            int idx = ormRs.csGroupList.indexOf(cOrmCsg);
            if (idx >= 0) {
                SiprecCommsSessionGroup ormCsg = ormRs.csGroupList.get(idx);
                cOrmCsg.version = ormCsg.version + 1;
            }
        }

        // Сессии и участники
        for (SiprecCommsSession cOrmCs : cOrmRs.csList) {
            int idx = ormRs.csList.indexOf(cOrmCs);
            if(idx >= 0) {
                SiprecCommsSession ormCs = ormRs.csList.get(idx);
                cOrmCs.version = ormCs.version + 1;
                
                // Participants are matched only inside the matching old session, so a participant
                // that moved to another session is treated as new there.
                for(SiprecParticipant cOrmP : cOrmCs.pList) {
                    idx = ormCs.pList.indexOf(cOrmP);
                    if(idx >= 0) {
                        SiprecParticipant ormP = ormCs.pList.get(idx);
                        cOrmP.version = ormP.version + 1;
                    }
                }
            }
        }

        return cOrmRs;
    }

    /**
     * Обновление данных записи сессии по частичному XML представлению.
     * 
     * @param ormRs
     * @param xmlRs
     * @return
     * @throws SiprecException
     */
    public static SiprecRecordingSession augmentRecordingSession(
            SiprecRecordingSession ormRs, RecordingSession xmlRs)
            throws SiprecException {

        if (xmlRs.getDataMode() != DataMode.PARTIAL) {
            throw new IllegalArgumentException(
                    "Need partial <recording> element");
        }

        // Changes go to cOrmRs, which is built from ormRs. isRsUpdate records whether anything
        // changed, so the recording version rises once at the end.
        SiprecRecordingSession cOrmRs = new SiprecRecordingSession(ormRs);
        boolean isRsUpdate = false;

        //
        // Группы сессий
        //
        for (CSGroup xmlCsg : xmlRs.getCsGroups()) {
            SiprecCommsSessionGroup ormCsg = getCommunicationSessionGroup(xmlCsg);
            // For a known group only a first disassociate time is taken; a later one does not
            // overwrite it, and the group version rises at most once per call.
            int idx = cOrmRs.csGroupList.indexOf(ormCsg);
            if (idx >= 0) {
                SiprecCommsSessionGroup cOrmCsg = cOrmRs.csGroupList.get(idx);
                boolean isUpdate = false;

                if (ormCsg.disassociateTime != null
                        && cOrmCsg.disassociateTime == null) {
                    cOrmCsg.disassociateTime = ormCsg.disassociateTime;
                    isUpdate = true;
                    isRsUpdate = true;
                }

                if (isUpdate) {
                    ++cOrmCsg.version;
                }
            } else {
                // A new group in partial metadata must carry its own associate time; unlike
                // createRecordingSession, there is no default.
                if (ormCsg.associateTime != null) {
                    cOrmRs.csGroupList.add(ormCsg);
                    isRsUpdate = true;
                } else {
                    throw new SiprecException(
                            "Bad associate-time for group with group_id="
                                    + ormCsg.id);
                }
            }
        }

        //
        // Сессии
        //
        for (CommsSession xmlCs : xmlRs.getCommunicationSessions()) {
            SiprecCommsSession ormCs = getCommunicationSession(xmlCs);
            int idx = cOrmRs.csList.indexOf(ormCs);
            if (idx >= 0) {
                SiprecCommsSession cOrmCs = cOrmRs.csList.get(idx);
                boolean isUpdate = false;

                // A stop time is taken only if none was recorded before.
                if (ormCs.stopTime != null && cOrmCs.stopTime == null) {
                    cOrmCs.stopTime = ormCs.stopTime;
                    isUpdate = true;
                    isRsUpdate = true;
                }

                //
                // Дизассоциация сессии с записью
                //
                for (CSRSAssociation xmlCsrs : xmlRs.getCsrsAssociations()) {
                    // Every association for this session that has a disassociate time sets it,
                    // overwriting any earlier value.
                    String sessionId = SiprecXmlUtility.getString(xmlCsrs.getSessionId());
                    if (sessionId.compareTo(cOrmCs.id) == 0
                            && xmlCsrs.getDisassociateTime() != null) {
                        cOrmCs.disassociateTime = SiprecXmlUtility.getDate(xmlCsrs.getDisassociateTime());
                        isUpdate = true;
                        isRsUpdate = true;
                    }
                }

                //
                // Сессия остановлена: время дизассоциации берем из времени остановки
                //
                if (cOrmCs.stopTime != null && cOrmCs.disassociateTime == null) {
                    // A stopped session without a disassociate time gets its stop time, so a stop
                    // at 10:05 gives a disassociate time of 10:05; the loop below then passes it
                    // on to the participants.
                    cOrmCs.disassociateTime = cOrmCs.stopTime;
                    isUpdate = true;
                    isRsUpdate = true;
                }

                //
                // Инкрементируем версию
                //
                if (isUpdate) {
                    // The session version rises once, however many of its fields changed.
                    ++cOrmCs.version;
                }
            } else {
                // A new session needs a start time, and its group is looked up among both existing
                // groups and those just added.
                if (ormCs.startTime != null) {
                    //
                    // Привязка сессии к группе
                    //
                    if (xmlCs.getGroupRef() != null) {
                        String groupId = SiprecXmlUtility.getString(xmlCs.getGroupRef());
                        boolean isOk = false;
                        for (SiprecCommsSessionGroup ormCsg : cOrmRs.csGroupList) {
                            if (groupId.compareTo(ormCsg.id) == 0) {
                                ormCs.csGroup = ormCsg;
                                isOk = true;
                                break;
                            }
                        }
                        if (!isOk) {
                            throw new SiprecException("Bad group-ref for session with session_id="
                                    + ormCs.id);
                        }
                    }

                    //
                    // Ассоциация сессии с записью
                    //
                    for (CSRSAssociation xmlCsrs : xmlRs.getCsrsAssociations()) {
                        String sessionId = SiprecXmlUtility.getString(xmlCsrs.getSessionId());
                        if (sessionId.compareTo(ormCs.id) == 0
                                && xmlCsrs.getAssociateTime() != null) {
                            ormCs.associateTime = SiprecXmlUtility.getDate(xmlCsrs.getAssociateTime());
                        }
                    }
                    // Without an association time the session counts as associated from its own
                    // start, unlike createRecordingSession, which falls back to the recording
                    // start.
                    if(ormCs.associateTime == null) {
                        ormCs.associateTime = ormCs.startTime;
                    }

                    cOrmRs.csList.add(ormCs);
                    isRsUpdate = true;
                } else {
                    throw new SiprecException(
                            "Bad start-time for session with session_id="
                                    + ormCs.id);
                }
            }
        }

        //
        // Участники сессии и ассоциации их с сессией
        //
        for (Participant xmlP : xmlRs.getParticipants()) {
            // Each matching participant-session association attaches the participant to the named
            // session and bumps that session's version. The association is then removed from
            // xmlRs's list, so the caller's RecordingSession is changed and the next loop sees
            // only associations for participants not listed in this XML.
            SiprecParticipant ormP = getParticipant(xmlP);
            boolean isOk = false;

            for (Iterator<PCSAssociation> xmlPcsIter = xmlRs.getPcsAssociations()
                    .iterator(); xmlPcsIter.hasNext();) {
                PCSAssociation xmlPcs = xmlPcsIter.next();
                String participantId = SiprecXmlUtility.getString(xmlPcs.getParticipantId());
                if (participantId.compareTo(ormP.id) == 0) {
                    if (xmlPcs.getAssociateTime() != null) {
                        ormP.associateTime = SiprecXmlUtility.getDate(xmlPcs.getAssociateTime());
                    }
                    String sessionId = SiprecXmlUtility.getString(xmlPcs.getSessionId());
                    for (SiprecCommsSession cOrmCs : cOrmRs.csList) {
                        if (sessionId.compareTo(cOrmCs.id) == 0) {
                            cOrmCs.pList.add(ormP);
                            ++cOrmCs.version;
                            isRsUpdate = true;
                            isOk = true;
                            break;
                        }
                    }
                    if (!isOk) {
                        throw new SiprecException(
                                "Bad session_id in participantsessionassoc with participant_id="
                                        + ormP.id);
                    }

                    xmlPcsIter.remove();
                }
            }
        }

        //
        // Завершение участников сессии
        //
        for (PCSAssociation xmlPcs : xmlRs.getPcsAssociations()) {
            // The remaining associations close participants that are already in the named session:
            // a disassociate time updates the participant and bumps both the participant and
            // session versions. An association whose session is not in csList is ignored, while
            // one naming a participant missing from a found session throws.
            String sessionId = SiprecXmlUtility.getString(xmlPcs.getSessionId());
            for (SiprecCommsSession cOrmCs : cOrmRs.csList) {
                if (sessionId.compareTo(cOrmCs.id) == 0) {
                    String participantId = SiprecXmlUtility.getString(xmlPcs.getParticipantId());
                    boolean isOk = false;
                    for (SiprecParticipant cOrmP : cOrmCs.pList) {
                        if (participantId.compareTo(cOrmP.id) == 0) {
                            if (xmlPcs.getDisassociateTime() != null) {
                                cOrmP.disassociateTime = SiprecXmlUtility.getDate(xmlPcs.getDisassociateTime());
                                ++cOrmP.version;
                                ++cOrmCs.version;
                                isRsUpdate = true;
                            }
                            isOk = true;
                            break;
                        }
                    }

                    if (!isOk) {
                        throw new SiprecException(
                                "Bad session_id in participantsessionassoc with participant_id="
                                        + participantId);
                    }
                }
            }
        }

        for (SiprecCommsSession cOrmCs : cOrmRs.csList) {

            //
            // Если сессия имеет момент дизассоциации, то автоматом
            // дизассоциируем участников
            //
            if (cOrmCs.disassociateTime != null) {
                // A disassociated session closes its open participants at its own disassociate
                // time, and each one bumps both versions; two open participants raise the session
                // version by 2.
                for (SiprecParticipant cOrmP : cOrmCs.pList) {
                    if (cOrmP.disassociateTime == null) {
                        cOrmP.disassociateTime = cOrmCs.disassociateTime;
                        ++cOrmP.version;
                        ++cOrmCs.version;
                        isRsUpdate = true;
                    }
                }
            }
        }

        //
        // Инкрементируем версию
        //
        if (isRsUpdate) {
            // One increment covers the whole recording, however many elements changed.
            ++cOrmRs.version;
        }

        return cOrmRs;

    }

    /**
     * Удаление данных, связанных с завершенными сессиями и группами сессий.
     * 
     * @param ormRs
     * @return
     * @throws SiprecException
     */
    public static SiprecRecordingSession flushRecordingSession(
            SiprecRecordingSession ormRs) throws SiprecException {

        // Works on cOrmRs, which is built from ormRs; removals go through the iterators so the
        // lists can shrink while they are being walked.
        SiprecRecordingSession cOrmRs = new SiprecRecordingSession(ormRs);
        boolean isRsUpdate = false;
        
        //
        // Обходим все завершенные группы и удаляем их
        //
        for(Iterator<SiprecCommsSessionGroup> ormCsgIter = cOrmRs.csGroupList.iterator();
                ormCsgIter.hasNext(); ) {
           SiprecCommsSessionGroup ormCsg = ormCsgIter.next();
           // Any group with a disassociate time is dropped; sessions that referred to it keep
           // their csGroup field.
           if(ormCsg.disassociateTime != null) {
               ormCsgIter.remove();
               isRsUpdate = true;
           }
         }
        
        //
        // Обходим все завершенные сессии и удаляем их со всеми
        // ассоциированными данными.
        //
        for(Iterator<SiprecCommsSession> ormCsIter = cOrmRs.csList.iterator();
                ormCsIter.hasNext(); ) {
            SiprecCommsSession ormCs = ormCsIter.next();
            // Removing a session takes its participant and stream lists with it; sessions without
            // a disassociate time stay.
            if(ormCs.disassociateTime != null) {
                ormCsIter.remove();
                isRsUpdate = true;
            }
        }

        //
        // Увеличиваем версию
        //
        if(isRsUpdate) {
            // The version rises by one only when something was removed.
            ++cOrmRs.version;
        }
        
        return cOrmRs;
    }
    
    /**
     * Текстовое представление сессии записи; сейчас возвращает пустую строку.
     * 
     * @param ormRs
     * @return
     */
    public static String traceRecordingSession(SiprecRecordingSession ormRs) {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }
}
