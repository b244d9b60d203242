/*
 * Runnable that calls receive once on each of three owner receivers in a fixed order: _access$000,
 * _access$400, then _access$500. Each call has its own try block. A Throwable from one receiver is
 * passed to _access$300, and the later receivers are still polled.
 */
package com.dorlatro.protocol.hdap;

class HdapApplicationTestClosure implements Runnable {
    HdapApplicationTestClosure(HdapApplicationTest owner) {
        super();
        this.owner = owner;
    }

	final HdapApplicationTest owner;

	@Override
	public void run() {
		HdapPacketDTO dto = null;

		try {
			dto = HdapApplicationTest._access$000(owner).receive();
			if (dto != null) {
				HdapApplicationTest._access$100(owner).append("RCP +++++++++++++\n");
		        // Only a packet from the first receiver is passed on, to _access$200. The other
		        // two only log a marker line, and a null dto adds no line at all.
		        HdapApplicationTest._access$200(owner, dto);
			}
		} catch (Throwable t) {
			HdapApplicationTest._access$300(owner, t);
		}
		
		try {
			dto = HdapApplicationTest._access$400(owner).receive();
			if (dto != null) {
				HdapApplicationTest._access$100(owner).append("RTP 1 +++++++++++\n");
			}
		} catch (Throwable t) {
			HdapApplicationTest._access$300(owner, t);
		}
		
		try {
			dto = HdapApplicationTest._access$500(owner).receive();
			if (dto != null) {
				HdapApplicationTest._access$100(owner).append("RTP 2 +++++++++++\n");
			}
		} catch (Throwable t) {
			HdapApplicationTest._access$300(owner, t);
		}
    }
}
