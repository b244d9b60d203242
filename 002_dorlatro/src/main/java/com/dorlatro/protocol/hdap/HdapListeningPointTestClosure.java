/*
 * Callable that returns the HdapPacket got from the given test through
 * HdapListeningPointTest.access$000, so that fetch can run as a task.
 */
package com.dorlatro.protocol.hdap;

import java.util.concurrent.Callable;

class HdapListeningPointTestClosure implements Callable<HdapPacket> {
	final HdapListeningPointTest test;

	HdapListeningPointTestClosure(HdapListeningPointTest test) {
		this.test = test;
	}

	@Override
	public HdapPacket call() throws Exception {
		HdapPacket rcpPacket = HdapListeningPointTest.access$000(test);
		return rcpPacket;
	}
}
