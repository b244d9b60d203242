package com.dorlatro.debug;

import static org.junit.Assert.assertTrue;

import com.dorlatro.file.trc.TrcDumpUtilityTest;

import org.junit.Test;

/**
 * NicDumper, run as its users run it, lists this machine's loopback interface with its address.
 */
public class NicDumperTest {

	@Test
	public void listsTheLoopbackInterfaceAndItsAddress() {
		String out = TrcDumpUtilityTest.runDump("", NicDumper::main);

		String loopback = null;
		for (String nic : out.split("--------------------\n")) {
			if (nic.contains("          name: lo\n")) {
				loopback = nic;
			}
		}
		assertTrue(out, loopback != null);
		assertTrue(loopback, loopback.contains("     loopback?: true\n"));
		assertTrue(loopback, loopback.contains("              ip: 127.0.0.1/8\n"));
	}
}
