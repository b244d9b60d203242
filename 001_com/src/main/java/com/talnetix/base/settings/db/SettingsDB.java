/*
 * Saves one settings object per XML file and reads it back with the JavaBeans XML encoder and
 * decoder. Both methods build the same path from the temporary directory, an xml subdirectory and
 * the given name, so a load finds a file only if it was written under the same name. Writing
 * registers a persistence delegate for each enumeration-like settings type, so its values are
 * saved as a factory call with their type number, and reading replays those calls. A failed write
 * is only logged, while a failed load is raised to the caller.
 */
package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.ChannelType;
import com.talnetix.base.settings.ExtensionEventPeriodType;
import com.talnetix.base.settings.ISDNCountryCodeType;
import com.talnetix.base.settings.ISDNDialPlanType;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.ReplicaType;
import com.talnetix.base.settings.RtpType;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.SNMPTrapType;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.tech.util.FileMgr;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDB {
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.settings");

    protected void writeSettings (String objName, Object o) {
	    try {
	        // For objName "network" the file is <temporary path>/xml/network.xml. The xml
	        // directory is not created here, so if it is absent, opening the stream fails and the
	        // write is only logged.
	        String fullPathName = FileMgr.getTemporaryPath()+File.separator+"xml"+File.separator+objName+".xml";
	        logger.info("Writing settings to " + fullPathName);
	        FileOutputStream fileOut = new FileOutputStream(fullPathName);
            XMLEncoder e = new XMLEncoder (new BufferedOutputStream (fileOut));
            // Delegates act only on objects written after they are set, so all of them come before
            // writeObject. Each one writes a value as forOrdinal(getType()), so reloading works
            // only while getType() is the value's index in its types array: a value with getType()
            // 2 comes back as types[2].
            e.setPersistenceDelegate (ArchiveCallsType.class, new ArchiveCallsTypePD());
            e.setPersistenceDelegate (ArchiveDeviceType.class, new ArchiveDeviceTypePD());
            e.setPersistenceDelegate (ArchivePeriodType.class, new ArchivePeriodTypePD());
            e.setPersistenceDelegate (BeepType.class, new BeepTypePD());
            e.setPersistenceDelegate (ChannelType.class, new ChannelTypePD());
            e.setPersistenceDelegate (ExtensionEventPeriodType.class, new ExtensionEventPeriodTypePD());
            e.setPersistenceDelegate (ISDNCountryCodeType.class, new ISDNCountryCodeTypePD());
            e.setPersistenceDelegate (ISDNDialPlanType.class, new ISDNDialPlanTypePD());       
            e.setPersistenceDelegate (ISDNInterfaceType.class, new ISDNInterfaceTypePD());
            e.setPersistenceDelegate (ISDNLineCodeType.class, new ISDNLineCodeTypePD());
            e.setPersistenceDelegate (ISDNLineFrameType.class, new ISDNLineFrameTypePD());
            e.setPersistenceDelegate (ISDNProtocolType.class, new ISDNProtocolTypePD());
            e.setPersistenceDelegate (LanguageType.class, new LanguageTypePD());
            e.setPersistenceDelegate (NetworkShareType.class, new NetworkShareTypePD());
            e.setPersistenceDelegate (ReplicaType.class, new ReplicaTypePD());
            e.setPersistenceDelegate (RODModeType.class, new RODModeTypePD());
            e.setPersistenceDelegate (SMDRCollectorType.class, new SMDRCollectorTypePD());
            e.setPersistenceDelegate (SnifferCallManagerType.class, new SnifferCallManagerTypePD());
            e.setPersistenceDelegate (SnifferClientConnectionType.class, new SnifferClientConnectionTypePD());
            e.setPersistenceDelegate (SNMPTrapType.class, new SNMPTrapTypePD());
            e.setPersistenceDelegate (TriggerType.class, new TriggerTypePD());
            e.setPersistenceDelegate (RtpType.class, new RtpTypePD());

            e.writeObject(o);
            // close() writes the end of the document and flushes the buffer, and the file is not
            // complete until it runs.
            e.close();
	    } catch (IOException ice) {
	        logger.error ("IOException: Unable to write settings " + objName, ice);
	    } catch (Exception e) {
	        logger.error ("Exception: Unable to write settings " + objName, e);
	    }
	}

	protected Object loadSettings (String objName, Class objClass) throws IOException {
	    Object result = null;
	    String fullPathName = FileMgr.getTemporaryPath()+File.separator+"xml"+File.separator+objName+".xml";
        try {
	        logger.info("Loading settings from " + fullPathName);
            FileInputStream in = new FileInputStream(fullPathName);
            XMLDecoder d = new XMLDecoder(new BufferedInputStream(in));
            // Only the first object in the file is read, which is the single object writeSettings
            // stores, and it is returned as a plain Object.
            result = d.readObject();
            d.close();
        } catch (Exception e) {
            // Any failure, including a missing file, becomes an IOException that carries the path
            // and the cause's text.
            throw new IOException ("Problem reading from " + fullPathName + ": " + e.toString());
        }

	    return result;
	}
}
