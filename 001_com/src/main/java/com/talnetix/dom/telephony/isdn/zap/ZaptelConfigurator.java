/*
 * Regenerates driver configuration from the ISDN provider settings stored in EmbeddedDB: two
 * modprobe option files, the DAHDI system.conf and a libzap.conf in the process working directory.
 * createConfiguration runs the four writers in a fixed order, and each writer reads the settings
 * afresh. An IOException from opening a file is logged and rethrown, so it skips every later
 * writer. The modprobe writers rewrite an existing file and keep all lines except their own
 * options line; the other two writers overwrite their file whole. system.conf numbers spans and
 * channels across all cards, whereas libzap.conf restarts channel numbers at 1 in each section.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.settings.ISDNCardSettings;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.ISDNSpanSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
*  This class knows how to write all configuration needed for Zaptel.
*/
public class ZaptelConfigurator {

    /**
     * Calls run in sequence, so an exception from one writer leaves the files of all later writers
     * untouched. ZaptelProvider.loadConfiguration treats any IOException here as not configured.
     */
    static public void createConfiguration() throws IOException {
        createRhinoModprobeConfiguration();
        createDigiumModprobeConfiguration();
        createZaptelConfiguration();
        createLibZapConfiguration();
    }

    /**
     * Keeps every other line of the file and appends at most one fresh "options rxt1" line, so
     * repeated runs do not pile up duplicates. The file must already exist, because it is opened
     * for reading first. A missing file makes FileReader throw, and nothing is written.
     */
    static public void createRhinoModprobeConfiguration() throws IOException {

        //get properties
        String modprobeConfFileName = "/etc/modprobe.d/rhino.conf";
        // Holds the whole new content in memory, because the same file is read and then truncated
        // for writing.
        StringBuffer configBuffer = new StringBuffer();

        //read the file
        File modprobeConfFile = null;
        FileReader modprobeConfReader = null;
        try {
            modprobeConfFile = new File(modprobeConfFileName);
            modprobeConfReader = new FileReader(modprobeConfFile);
        } catch (IOException ioex) {
            // Only a failure to open the file is logged here; read errors further down propagate
            // without a log entry.
            logger.error("Can not read " + modprobeConfFileName, ioex);
            throw ioex;
        }

        //skip the existing rxt1 options lines
        String lineBuffer = null;
        BufferedReader lineReader = new BufferedReader(modprobeConfReader);
        while((lineBuffer = lineReader.readLine()) != null) {
            // This is a substring match, so any line containing the text is dropped, including a
            // commented-out one.
            if(lineBuffer.indexOf("options rxt1") == -1) {
                // readLine strips line terminators, so each kept line gets '\n' back. A last line
                // that had no newline gains one.
                configBuffer.append(lineBuffer + '\n');
            }
        }
        // Both readers are closed before the writer below truncates the same file.
        lineReader.close();
        modprobeConfReader.close();

        //open the file for writing
        FileWriter modprobeConfWriter = null;
        try {
            // Opening with append set to false truncates the file at once, so its old content now
            // lives only in configBuffer.
            modprobeConfWriter = new FileWriter(modprobeConfFile, false);
        } catch (IOException ioex) {
            logger.error("Can not create " + modprobeConfFileName, ioex);
            throw ioex;
        }

        // Settings are fetched from EmbeddedDB on every call, and nothing is cached in this class.
        ISDNProviderSettings ips =
                EmbeddedDB.getInstance().getISDNProviderSettings();

        // Without card settings only the kept lines are written back, which removes any previous
        // rxt1 options line.
        if(ips.hasCardSettings()) {
            int t1e1 = 0;
            // The mask is built from the provider-wide span rows, not from each card's span
            // settings, so bit positions follow the row index.
            ISDNSpanSettings[] iss = ips.getSpanRowSettings();
            for(int spanIdx = 0; spanIdx < iss.length; spanIdx++) {
                if(iss[spanIdx] != null && iss[spanIdx].getLineInterface() == ISDNInterfaceType.E1.getType()) {
                    // Each row owns two bits of the mask, set together as 3 shifted left by two
                    // bits per index. For example, E1 rows at indexes 0 and 2 give 3 + (3 << 4) =
                    // 51. T1 rows and null rows leave their bits clear.
                    t1e1 = t1e1 + (3 << (spanIdx*2));
                }
            }
            //write the E1 override mask for all spans
            configBuffer.append("options rxt1 t1e1override=" + t1e1 +
                            " ec_disable_1=0 ec_disable_2=0 ec_disable_3=0 ec_disable_4=0" +
                            " debug=0\n");
        }

        //write the buffer to file
        modprobeConfWriter.write(configBuffer.toString());
        // close flushes the buffered text to the file.
        modprobeConfWriter.close();
    }

    /**
     * Follows the same read, filter and rewrite cycle as createRhinoModprobeConfiguration, but for
     * wct4xxp lines in digium.conf. Its options line carries only the override mask and the debug
     * flag.
     */
    static public void createDigiumModprobeConfiguration() throws IOException {

        //get properties
        String modprobeConfFileName = "/etc/modprobe.d/digium.conf";
        StringBuffer configBuffer = new StringBuffer();

        //read the file
        File modprobeConfFile = null;
        FileReader modprobeConfReader = null;
        try {
            modprobeConfFile = new File(modprobeConfFileName);
            modprobeConfReader = new FileReader(modprobeConfFile);
        } catch (IOException ioex) {
            logger.error("Can not read " + modprobeConfFileName, ioex);
            throw ioex;
        }

        //skip the existing wct4xxp options lines
        String lineBuffer = null;
        BufferedReader lineReader = new BufferedReader(modprobeConfReader);
        while((lineBuffer = lineReader.readLine()) != null) {
            if(lineBuffer.indexOf("options wct4xxp") == -1) {
                configBuffer.append(lineBuffer + '\n');
            }
        }
        lineReader.close();
        modprobeConfReader.close();

        //open the file for writing
        FileWriter modprobeConfWriter = null;
        try {
            modprobeConfWriter = new FileWriter(modprobeConfFile, false);
        } catch (IOException ioex) {
            logger.error("Can not " + modprobeConfFileName, ioex);
            throw ioex;
        }

        ISDNProviderSettings ips =
                EmbeddedDB.getInstance().getISDNProviderSettings();

        if(ips.hasCardSettings()) {
            int t1e1 = 0;
            ISDNSpanSettings[] iss = ips.getSpanRowSettings();
            for(int spanIdx = 0; spanIdx < iss.length; spanIdx++) {
                if(iss[spanIdx] != null && iss[spanIdx].getLineInterface() == ISDNInterfaceType.E1.getType()) {
                    // The mask uses the same two bits per row; a single E1 row at index 1 yields 3
                    // << 2 = 12.
                    t1e1 = t1e1 + (3 << (spanIdx*2));
                }
            }
            //write the E1 override mask for all spans
            configBuffer.append("options wct4xxp t1e1override=" + t1e1 + " debug=0\n");
        }

        //write the buffer to file
        modprobeConfWriter.write(configBuffer.toString());
        modprobeConfWriter.close();
    }

    /**
     * For each non-null span setting of each non-null card, in card order and then setting order,
     * this writes two consecutive span entries built from that same setting. spanNum and chanNum
     * keep counting across cards, while clockNum restarts at 1 on every card. Null cards and null
     * settings consume no numbers. With no cards the file holds a single blank line.
     */
    static public void createZaptelConfiguration() throws IOException {

        //get properties
        String zaptelConfFileName = "/etc/dahdi/system.conf";

        ISDNProviderSettings ips = EmbeddedDB.getInstance().getISDNProviderSettings();
        ISDNCardSettings[] cs = ips.getCardSettings();

        //open the file for writing
        File zaptelConfFile = null;
        FileWriter zaptelConfWriter = null;
        try {
            zaptelConfFile = new File(zaptelConfFileName);
            // The existing file is truncated at open, before any entry is built.
            zaptelConfWriter = new FileWriter(zaptelConfFile, false);
        } catch (IOException ioex) {
            logger.error("Can not create " + zaptelConfFileName, ioex);
            throw ioex;
        }

        //span = spanNum,clockNum,0,framing,coding[,crc4]
        StringBuffer sb = new StringBuffer();
        // All three counters start at 1 and only grow while entries are written.
        int spanNum = 1;
        int chanNum = 1;
        int clockNum = 1;

        for(int cardIdx = 0; cardIdx < cs.length; cardIdx++) {

            if(cs[cardIdx] == null) {
                continue;
            }

            //reset the clock for each card
            clockNum = 1;

            ISDNSpanSettings[] iss = cs[cardIdx].getSpanSettings();
            for(int spanIdx = 0; spanIdx < iss.length; spanIdx++) {

                if(iss[spanIdx] == null) {
                    continue;
                }

                //each span setting is written as two consecutive spans
                for(int cardSpan = 0; cardSpan < 2; cardSpan++) {

                	//set number of span and clock source
                	sb.append("span = " + spanNum + "," + clockNum + ",0");

                    // Both E1 framings write ccs; CRC4 is told apart only by the ",crc4" suffix
                    // added after the line code. An unknown framing writes no framing field.
                    if(iss[spanIdx].getLineFrame() == ISDNLineFrameType.NON_CRC4.getType()) {
                        //e1
                        sb.append(",ccs");
                    } else if(iss[spanIdx].getLineFrame() == ISDNLineFrameType.CRC4.getType()) {
                        //e1
                        sb.append(",ccs");
                    } else if(iss[spanIdx].getLineFrame() == ISDNLineFrameType.ESF.getType()) {
                        //t1
                        sb.append(",esf");
                    } else if(iss[spanIdx].getLineFrame() == ISDNLineFrameType.D4.getType()) {
                        //t1
                        sb.append(",d4");
                    }

                    // An unknown line code likewise writes no field, so a crc4 option moves into
                    // its place.
                    if(iss[spanIdx].getLineCode() == ISDNLineCodeType.HDB3.getType()) {
                        sb.append(",hdb3");
                    } else if(iss[spanIdx].getLineCode() == ISDNLineCodeType.AMI.getType()) {
                        sb.append(",ami");
                    } else if(iss[spanIdx].getLineCode() == ISDNLineCodeType.B8ZS.getType()) {
                        sb.append(",b8zs");
                    }

                    //only CRC4 framing gets an extra option
                    if(iss[spanIdx].getLineFrame() == ISDNLineFrameType.CRC4.getType()) {
                        //e1
                        sb.append(",crc4");
                    }

                    // DPort is the D channel's position within the span, counted from 1, and is
                    // shifted here to an absolute channel number. With chanNum 1 and DPort 16 this
                    // writes "dchan = 16"; on the next span, with chanNum 32, it writes 47.
                    if(iss[spanIdx].getDPort() != 0) {
                        sb.append("\n" + "dchan = " + (iss[spanIdx].getDPort() + chanNum - 1));
                    }

                    // A span with zero ports writes no bchan line, but it still advances the span
                    // and clock numbers.
                    if(iss[spanIdx].getPortCnt() != 0) {
                        //start at the current number
                        sb.append("\n" + "bchan = " + chanNum);
                        //if no d channel add the rest of bchannels, otherwise separate d channel
                        if(iss[spanIdx].getDPort() == 0) {
                            // With no D channel, the range runs from chanNum to chanNum + portCnt - 1.
                            // For example, chanNum 1 with portCnt 30 gives "bchan = 1-30".
                            sb.append("-" + (chanNum + iss[spanIdx].getPortCnt() - 1));
                        } else {
                            //absolute number of the d channel
                            int dChan = (iss[spanIdx].getDPort() + chanNum - 1);
                            // Bearer channels before the D channel: chanNum 1 with DPort 16 writes
                            // "1-15".
                            sb.append("-" + (dChan - 1));

                            //in case the d channel is not at the end, add the rest of bchannels
                            if(dChan < chanNum + iss[spanIdx].getPortCnt()) {
                                // Trace with chanNum 1, DPort 16 and portCnt 30: 16 < 31, so
                                // ",17-31" is appended, giving "bchan = 1-15,17-31", which is 30
                                // channels around the D channel.
                                sb.append("," + (dChan + 1) + "-" + (chanNum + iss[spanIdx].getPortCnt()));
                            }
                        }
                    }

                    // A blank line separates span blocks.
                    sb.append("\n\n");

                    // Both counters advance once per written span, so the second span of a pair
                    // gets the next clock number.
                    spanNum = spanNum + 1;
                    clockNum = clockNum + 1;

                    //increment the channel number and skip the dchannel if there is one
                    chanNum = chanNum + iss[spanIdx].getPortCnt();
                    // A span consumes portCnt channels, plus one more when it has a D channel. For
                    // example, 30 ports with a D channel move chanNum from 1 to 32, where the
                    // pair's second span starts.
                    chanNum = (iss[spanIdx].getDPort() == 0? chanNum: chanNum + 1);
                }
            }
        }

        // Ends the file with one extra newline, even when no span was written.
        sb.append("\n");
        zaptelConfWriter.write(sb.toString());
        zaptelConfWriter.close();
    }

    /**
     * Writes one [SpanPairN] section per non-null span setting, in card order and then setting
     * order. Unlike system.conf, section numbers start at 0, and channel numbers start at 1 in
     * each section instead of running across spans. Every section declares NodeType=cpe, and a
     * field whose setting matches no known value is left out.
     */
    static public void createLibZapConfiguration() throws IOException {

    	//get properties
        String libzapConfFileName = "./libzap.conf";

        ISDNProviderSettings ips = EmbeddedDB.getInstance().getISDNProviderSettings();
        ISDNCardSettings[] cs = ips.getCardSettings();

        //open the file for writing
        File libzapConfFile = null;
        FileWriter libzapConfWriter = null;
        try {
            libzapConfFile = new File(libzapConfFileName);
            libzapConfWriter = new FileWriter(libzapConfFile, false);
        } catch (IOException ioex) {
            logger.error("Can not create libzap.conf", ioex);
            throw ioex;
        }

        StringBuffer sb = new StringBuffer();
        // Advanced only when a section is written, so null cards and null settings leave no gaps
        // in section numbers.
        int spanNum = 0;

        for(int cardIdx = 0; cardIdx < cs.length; cardIdx++) {

            if(cs[cardIdx] == null) {
                continue;
            }

            ISDNSpanSettings[] iss = cs[cardIdx].getSpanSettings();
            for(int spanIdx = 0; spanIdx < iss.length; spanIdx++) {

                if(iss[spanIdx] == null) {
                    continue;
                }

                sb.append("[SpanPair" + spanNum + "]");

                sb.append("\nNodeType=cpe");

                // A protocol that matches none of these types writes no SwitchType line.
                if(iss[spanIdx].getProtocol() == ISDNProtocolType.NATIONAL_1.getType()) {
                    sb.append("\nSwitchType=ni1");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.NATIONAL_2.getType()) {
                    sb.append("\nSwitchType=ni2");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.DMS_100.getType()) {
                    sb.append("\nSwitchType=dms100");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.LUCENT_5E.getType()) {
                    sb.append("\nSwitchType=lucent5e");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.ATT_4ESS.getType()) {
                    sb.append("\nSwitchType=att4ess");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.EURO_E1.getType()) {
                    sb.append("\nSwitchType=euroisdn_e1");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.EURO_T1.getType()) {
                    sb.append("\nSwitchType=euroisdn_t1");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.GR303_EOC.getType()) {
                    sb.append("\nSwitchType=gr303_eoc");
                } else if(iss[spanIdx].getProtocol() == ISDNProtocolType.GR303_TMC.getType()) {
                    sb.append("\nSwitchType=gr303_tmc");
                }

                // E1 lines use A-law and T1 lines use mu-law; any other interface value writes no
                // MediaFormat line.
                if(iss[spanIdx].getLineInterface() == ISDNInterfaceType.E1.getType()) {
                    sb.append("\nMediaFormat=alaw");
                } else if(iss[spanIdx].getLineInterface() == ISDNInterfaceType.T1.getType()) {
                    sb.append("\nMediaFormat=ulaw");
                }

                if(iss[spanIdx].getDPort() != 0) {
                    // Written as the position within the span, without the offset that system.conf
                    // applies.
                    sb.append("\nDChannel=" + iss[spanIdx].getDPort());
                }

                if(iss[spanIdx].getPortCnt() != 0) {
                    //start at 1
                    sb.append("\nBChannels=1");
                    //if no d channel add the rest of bchannels, otherwise separate d channel
                    if(iss[spanIdx].getDPort() == 0) {
                        // With no D channel, a portCnt of 30 writes "BChannels=1-30".
                        sb.append("-" + iss[spanIdx].getPortCnt());
                    } else {
                        //number of the d channel within the span
                        int dChan = iss[spanIdx].getDPort();
                        // Bearer channels before the D channel: DPort 16 writes "1-15".
                        sb.append("-" + (dChan - 1));

                        //in case the d channel is not at the end, add the rest of bchannels
                        if(dChan < iss[spanIdx].getPortCnt()) {
                            // Trace with DPort 16 and portCnt 30: 16 < 30, so ",17-31" is
                            // appended, giving "BChannels=1-15,17-31".
                            sb.append("," + (dChan + 1) + "-" + (iss[spanIdx].getPortCnt() + 1));
                        }
                    }
                }

                // A Debug line is written for every section: 1 when signalling trace is on, 0
                // otherwise.
                if(iss[spanIdx].isTraceSignalling()) {
                	sb.append("\nDebug=1");
                } else {
                	sb.append("\nDebug=0");
                }

                // A blank line separates sections.
                sb.append("\n\n");

                spanNum = spanNum + 1;
            }
        }

        sb.append("\n");
        libzapConfWriter.write(sb.toString());
        libzapConfWriter.close();
    }

    /**
     * ZaptelProvider uses the same category name, so log output from both classes shares one
     * logger.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
}
