package com.talnetix.dom.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.Smdr;
import com.talnetix.app.bom.SmdrCallType;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSmdrServiceRI;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.dom.recorder.DspFeed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * SMDR lines from the PBX collected over UDP on 127.0.0.1 (one line a datagram) and parsed by the parser image the
 * server loads (tmp/parsers/Delimited.xml), read back through the SMDR service, with its parse
 * preview. Without a feature licence the server does not process them; the matching of a parsed
 * line to its recording is tried from behind that licence check. With a parser that fails to load,
 * lines are still collected.
 */
public class CdrTest {

	private static final int LINE = 3;

	@Test
	public void smdrLinesAreCollectedParsedAndMatched() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "CdrTest").toString();
		TRConfigurationServiceRI config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());
		final TRSmdrServiceRI smdr = TRRemoteUtility.getSmdrService(rm.getIpAddress(), rm.getPortBase());
		final TRDatabaseServiceRI db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());

		SMDRCollectorSettings before = config.getSMDRCollectorSettings(key);
		DatagramSocket pbx = new DatagramSocket();
		try {
			SMDRCollectorSettings cs = config.getSMDRCollectorSettings(key);
			cs.setCollectorType(SMDRCollectorType.UDP.getType());
			cs.setAddress("127.0.0.1");
			cs.setPort(freePort());
			cs.setParserName("Delimited.xml");
			config.setSMDRCollectorSettings(key, cs);

			// an incoming call from the caller, then the PBX's line for it
			final String cli = "555" + (System.currentTimeMillis() % 10000L);
			final SearchCriteria sc = new SearchCriteria(10);
			sc.setNumber(true, cli);
			Recording rec = DspFeed.record(db, key, LINE, System.currentTimeMillis(), cli, DspFeed.frame(5));

			final String line = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").format(new Date()) + ",00:00:01,0123" + cli + ",202,I";
			collect(pbx, smdr, key, line, cs.getPort());

			// no feature licence: collected but not processed, the recording is left as it was
			assertFalse(CDRStringProcessor.getInstance().isProcessing());
			Recording stored = (Recording) db.getMatchingRecordings(key, sc).get(0);
			assertEquals(rec.getRawToCli(), stored.getRawToCli());
			assertNull(stored.getAgentName());

			// the parse preview uses the loaded parser, licence or not
			Smdr cdr = smdr.parse(key, line);
			assertEquals(SmdrCallType.INCOMING_CALL, cdr.getCallType());
			assertEquals("0123" + cli, cdr.getCallingNumber());
			assertEquals("202", cdr.getCalledNumber());
			assertEquals(1, cdr.getDurationAnswered());

			// behind the licence: the line is matched to the recording of its caller
			Recording other = new Recording("1", (short) 1, new Date());
			other.setMapFromCli("5559999");
			ArrayList recent = new ArrayList();
			recent.add(other);
			recent.add(stored);
			assertSame(stored, new CDRRecordingMatcher().match(recent, cdr));

			// a parser that fails to load: the collector still caches the lines, none is processed
			cs.setParserName("NoSuchParser.xml");
			cs.setPort(freePort());
			config.setSMDRCollectorSettings(key, cs);
			collect(pbx, smdr, key, line + ",unparsed", cs.getPort());
			assertFalse(CDRStringProcessor.getInstance().isProcessing());

			// settings that name no address: no collector is made and the settings are still taken
			cs.setAddress(null);
			config.setSMDRCollectorSettings(key, cs);
			assertNull(config.getSMDRCollectorSettings(key).getAddress());
		} finally {
			pbx.close();
			config.setSMDRCollectorSettings(key, before);
		}
	}

	private static int freePort() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return free.getLocalPort();
		}
	}

	/** Sends the line as the PBX until it is the last collected, then checks it is among all collected. */
	private static void collect(DatagramSocket pbx, TRSmdrServiceRI smdr, String key, String line, int port) throws Exception {
		byte[] bytes = line.getBytes("US-ASCII");
		DatagramPacket packet = new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port);
		assertTrue("line collected: " + line, DspFeed.until(() -> {
			pbx.send(packet);
			Thread.sleep(200);
			return line.equals(smdr.getLastCollected(key));
		}));
		assertTrue(Arrays.asList(smdr.getCollected(key)).contains(line));
	}
}
