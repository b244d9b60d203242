package com.talnetix.dom.telephony.config;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Edits a sniffer.properties made here in the SnifferClientConfigurator form and saves it: the form
 * shows the file's values, Save writes the edited ones back, keeps the keys the form does not show,
 * drops a port that is not a number and turns an unknown protocol into TCP.
 */
public class SnifferClientConfiguratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesTheEditedSettings() throws Exception {
		File file = tmp.newFile("sniffer.properties");
		FileWriter w = new FileWriter(file);
		w.write("ServerName=192.168.1.10\nServerPort=5060\nDevice=eth0\nFilter=udp\nServerProtocol=UDP\nLogLevel=INFO\nBufferSize=2048\n");
		w.close();

		SnifferClientConfigurator.setConfigFile(file.getPath());
		SnifferClientConfigurator form = new SnifferClientConfigurator();
		List<JTextField> fields = new ArrayList<JTextField>();
		JButton save = null;
		for (Component c : form.getComponents()) {
			if (c instanceof JTextField)
				fields.add((JTextField) c);
			else if (c instanceof JButton && SnifferClientConfigurator.Save.equals(((JButton) c).getText()))
				save = (JButton) c;
		}
		// server, port, device, filter, protocol, log level
		assertEquals(6, fields.size());
		assertEquals("192.168.1.10", fields.get(0).getText());
		assertEquals("5060", fields.get(1).getText());

		fields.get(0).setText("127.0.0.1");
		fields.get(2).setText("eth1");
		fields.get(3).setText("udp port 5060");
		fields.get(4).setText("SCTP");
		fields.get(5).setText("DEBUG");
		save.doClick();
		fields.get(1).setText("five");
		save.doClick();

		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			saved.load(in);
		} finally {
			in.close();
		}
		assertEquals("127.0.0.1", saved.getProperty("ServerName"));
		assertEquals("5060", saved.getProperty("ServerPort"));
		assertEquals("eth1", saved.getProperty("Device"));
		assertEquals("udp port 5060", saved.getProperty("Filter"));
		assertEquals("TCP", saved.getProperty("ServerProtocol"));
		assertEquals("DEBUG", saved.getProperty("LogLevel"));
		assertEquals("2048", saved.getProperty("BufferSize"));
	}
}
