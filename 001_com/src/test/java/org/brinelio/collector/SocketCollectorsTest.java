package org.brinelio.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brinelio.base.XMLUtil;
import org.brinelio.parser.ParserFactory;
import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.talnetix.app.bom.Smdr;

/**
 * The SMDR collectors collect the lines a PBX sends on 127.0.0.1 and hand them to a delimited
 * parser, which turns each into a CDR.
 */
public class SocketCollectorsTest {

	private final BlockingQueue<Smdr> cdrs = new LinkedBlockingQueue<Smdr>();

	/** A parser of "L,&lt;calling&gt;,&lt;called&gt;,&lt;mm:ss&gt;" lines that puts its CDRs in the queue. */
	private SMDRParser parser(Document doc) {
		Element parserElt = doc.createElement("Parser");
		parserElt.setAttribute("type", "Delimited");
		parserElt.setAttribute("delimiter", ",");
		Element fields = doc.createElement("Fields");
		parserElt.appendChild(fields);
		String[][] fieldDefs = {{"CallingNumber", "1", ""}, {"CalledNumber", "2", ""}, {"durationAnswered", "3", "mm:ss"}};
		for (String[] def : fieldDefs) {
			Element f = doc.createElement(def[0]);
			f.setAttribute("position", def[1]);
			f.setAttribute("format", def[2]);
			fields.appendChild(f);
		}
		SMDRParser parser = ParserFactory.getParser(parserElt);
		parser.addListener(new SMDRParserListener() {
			public void handleCDR(Smdr cdr) {
				cdrs.add(cdr);
			}

			public void handleCollectorFailure(String message) {
			}
		});
		return parser;
	}

	private Element collectorElement(Document doc, int port) {
		Element elt = doc.createElement("Collector");
		elt.setAttribute("address", "127.0.0.1");
		elt.setAttribute("port", Integer.toString(port));
		return elt;
	}

	private void assertCdrs() throws InterruptedException {
		Smdr first = cdrs.poll(10, TimeUnit.SECONDS);
		assertNotNull("no CDR from the first line", first);
		assertEquals("201", first.getCallingNumber());
		assertEquals("5551234", first.getCalledNumber());
		assertEquals(205, first.getDurationAnswered());
		Smdr second = cdrs.poll(10, TimeUnit.SECONDS);
		assertNotNull("no CDR from the second line", second);
		assertEquals("202", second.getCallingNumber());
		assertEquals(61, second.getDurationAnswered());
	}

	private static void sendLines(Socket s) throws Exception {
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.println("L,201,5551234,03:25");
		out.println("L,202,5559876,01:01");
	}

	@Test
	public void serverSocketCollectorTakesLinesFromAConnectingPbx() throws Exception {
		int port;
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = probe.getLocalPort();
		probe.close();

		Document doc = XMLUtil.createEmptyDocment();
		ServerSocketCollector collector = new ServerSocketCollector(collectorElement(doc, port));
		collector.addListener(parser(doc));
		Socket pbx = null;
		try {
			for (int i = 0; pbx == null; i++) {
				try {
					pbx = new Socket("127.0.0.1", port);
				} catch (java.net.ConnectException e) {
					if (i > 50)
						throw e;
					Thread.sleep(100);
				}
			}
			sendLines(pbx);
			assertCdrs();
		} finally {
			if (pbx != null)
				pbx.close();
			collector.close();
		}
	}

	@Test
	public void clientSocketCollectorTakesLinesFromTheListeningPbx() throws Exception {
		ServerSocket pbxListener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Document doc = XMLUtil.createEmptyDocment();
		ClientSocketCollector collector = new ClientSocketCollector(collectorElement(doc, pbxListener.getLocalPort()));
		collector.addListener(parser(doc));
		try {
			pbxListener.setSoTimeout(20000);
			Socket pbx = pbxListener.accept();
			sendLines(pbx);
			assertCdrs();
			pbx.close();
		} finally {
			collector.close();
			pbxListener.close();
		}
	}
}
