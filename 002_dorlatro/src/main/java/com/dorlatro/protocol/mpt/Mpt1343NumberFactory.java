package com.dorlatro.protocol.mpt;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates MPT 1327 addresses into MPT 1343 fleet based numbers.
 * <p>
 * Each fleet is given by:
 * <ul>
 * <li>NP (200 to 327), the prefix number; the fleet lies in MPT 1327 prefix NP - 200.</li>
 * <li>FIN (2001 to 4999), the fleet identity number; also the first ident of the fleet's
 * units.</li>
 * <li>FGN (5000 to 6050), the first ident of the fleet's groups.</li>
 * <li>the number of digits of unit numbers and of group numbers (2 or 3).</li>
 * </ul>
 * Unit numbers run 20 to 89 (2 digits) or 200 to 899 (3 digits) and map onto the idents from
 * FIN upwards; group numbers run 90 to 99 or 900 to 999 and map onto the idents from FGN upwards.
 * For example, in fleet NP 245, FIN 2100, FGN 5000 with 2 digit numbers, prefix 45 ident 2103 is
 * unit 23 and prefix 45 ident 5005 is group 95.
 */
public class Mpt1343NumberFactory {

	/** Idents above this are MPT 1327 special idents, not units or groups. */
	private static final int MAX_USER_IDENT = 8100;
	private static final int NP_BASE = 200;

	private List<Fleet> fleets = new ArrayList<Fleet>();

	public Mpt1343NumberFactory() {
	}

	/**
	 * Add a fleet. Fleets are searched in the order they were added.
	 *
	 * @param np prefix number, 200 to 327
	 * @param fin fleet identity number, first unit ident
	 * @param fgn first group ident
	 * @param unCnt digits in unit numbers, 2 or 3
	 * @param gnCnt digits in group numbers, 2 or 3
	 */
	public void addFleet(int np, int fin, int fgn, int unCnt, int gnCnt) {
		fleets.add(new Fleet(np, fin, fgn, unCnt, gnCnt));
	}

	/**
	 * @param address MPT 1327 address
	 * @return the fleet based number, or null when no fleet holds the address
	 * @throws IllegalArgumentException if the ident is not a unit or group ident (1 to 8100)
	 */
	public Mpt1343Number get(Mpt1237Address address) {
		int ident = address.getIdent();
		if (ident < 1 || ident > MAX_USER_IDENT) {
			throw new IllegalArgumentException("Not an MPT 1343 unit or group ident: " + ident);
		}
		int np = address.getPrefix() + NP_BASE;
		for (Fleet fleet : fleets) {
			if (fleet.np != np) {
				continue;
			}
			// Units: 20..89 or 200..899
			int first = 2 * power10(fleet.unCnt - 1);
			int cnt = 9 * power10(fleet.unCnt - 1) - first;
			if (ident >= fleet.fin && ident < fleet.fin + cnt) {
				return new Mpt1343Number(first + ident - fleet.fin);
			}
			// Groups: 90..99 or 900..999
			first = 9 * power10(fleet.gnCnt - 1);
			cnt = power10(fleet.gnCnt) - first;
			if (ident >= fleet.fgn && ident < fleet.fgn + cnt) {
				return new Mpt1343Number(first + ident - fleet.fgn);
			}
		}
		return null;
	}

	private static int power10(int n) {
		int p = 1;
		for (int i = 0; i < n; i++) {
			p *= 10;
		}
		return p;
	}

	private static class Fleet {
		final int np;
		final int fin;
		final int fgn;
		final int unCnt;
		final int gnCnt;

		Fleet(int np, int fin, int fgn, int unCnt, int gnCnt) {
			this.np = np;
			this.fin = fin;
			this.fgn = fgn;
			this.unCnt = unCnt;
			this.gnCnt = gnCnt;
		}
	}
}
