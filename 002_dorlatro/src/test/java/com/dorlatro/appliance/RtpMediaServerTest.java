package com.dorlatro.appliance;

import static org.junit.Assert.assertFalse;

import com.dorlatro.appliance.rtpms.RtpExtensionType;
import com.dorlatro.appliance.rtpms.RtpMediaServer;
import com.dorlatro.appliance.rtpms.RtpMediaServerConfiguration;
import com.dorlatro.appliance.rtpms.RtpMediaServerProperties;
import com.dorlatro.appliance.rtpms.RtpMulticastSap;
import com.dorlatro.appliance.rtpms.RtpSap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Without an activation key the RTP media server does not start. (With the key GenV gives it, an
 * RTP stream becomes a recording: GenVSessionTest.)
 */
public class RtpMediaServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void noActivationKeyNoStart() throws Exception {
		RtpMediaServerConfiguration cfg = new RtpMediaServerConfiguration(
				new RtpMediaServerProperties(tmp.newFolder().getPath() + "/rtpms.properties"));
		cfg.setRtpSaps(new RtpSap[] {new RtpSap("127.0.0.1", Integer.toString(SessionTopicReader.freeEvenUdpPort()), 1, -1, 101, -1, RtpExtensionType.NONE)});
		cfg.setRtpMulticastSaps(new RtpMulticastSap[0]);

		RtpMediaServer server = new RtpMediaServer(cfg);
		server.start();
		assertFalse(server.isActive());
	}
}
