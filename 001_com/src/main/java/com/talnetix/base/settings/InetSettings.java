package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The network interfaces of the recorder, in the order the operating system lists them. They are
 * read from the system, not stored in EmbeddedDB.
 */
public class InetSettings implements Serializable {
	private static final long serialVersionUID = -1462451886325325217L;

	// InetInterface objects
	private ArrayList inetList;

	public InetSettings() {
		inetList = new ArrayList();
	}

	/**
	 * Keeps the given list itself.
	 *
	 * @param inetList InetInterface objects
	 */
	public InetSettings(ArrayList inetList) {
		this.inetList = (inetList == null) ? new ArrayList() : inetList;
	}

	/**
	 * Copies the interface objects too.
	 */
	public InetSettings(InetSettings other) {
		inetList = new ArrayList();
		Iterator itr = other.inetList.iterator();
		while (itr.hasNext()) {
			inetList.add(new InetInterface((InetInterface)itr.next()));
		}
	}

	/**
	 * @return the list itself, so callers may change its entries
	 */
	public ArrayList getInetList() {
		return inetList;
	}

	/**
	 * @return the addresses of the interfaces that have one, in list order
	 */
	public String[] getAllIPAddresses() {
		List addresses = new ArrayList();
		Iterator itr = inetList.iterator();
		while (itr.hasNext()) {
			InetInterface inet = (InetInterface)itr.next();
			if (inet.getIpAddress() != null) {
				addresses.add(inet.getIpAddress());
			}
		}
		return (String[])addresses.toArray(new String[addresses.size()]);
	}

	/**
	 * @return the device names of all interfaces, in list order
	 */
	public String[] getAllNames() {
		String[] names = new String[inetList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((InetInterface)inetList.get(i)).getName();
		}
		return names;
	}

	@Override
	public String toString() {
		return "InetSettings" + inetList.toString();
	}
}
