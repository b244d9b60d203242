package com.dorlatro.appliance.vrpms;

/**
 * An MPT 1343 fleet, used to turn MPT 1327 addresses into fleet based numbers.
 */
public class VrpFleet {
	private static final String SEPARATOR = "|";

	private int np;
	private int fin;
	private int fgn;
	private int unCnt;
	private int gnCnt;

	/**
	 * @param np prefix number, 200 to 327
	 * @param fin fleet identity number, 2001 to 4999
	 * @param fgn first group ident, 5000 to 6050
	 * @param unCnt digits in unit numbers
	 * @param gnCnt digits in group numbers
	 */
	public VrpFleet(int np, int fin, int fgn, int unCnt, int gnCnt) {
		this.np = np;
		this.fin = fin;
		this.fgn = fgn;
		this.unCnt = unCnt;
		this.gnCnt = gnCnt;
	}

	public int getNp() {
		return np;
	}

	public int getFin() {
		return fin;
	}

	public int getFgn() {
		return fgn;
	}

	public int getUnCnt() {
		return unCnt;
	}

	public int getGnCnt() {
		return gnCnt;
	}

	/**
	 * The property form, fields joined by '|'.
	 */
	@Override
	public String toString() {
		return np + SEPARATOR + fin + SEPARATOR + fgn + SEPARATOR + unCnt + SEPARATOR + gnCnt;
	}

	/**
	 * Parses the property form written by {@link #toString()}.
	 */
	public static VrpFleet valueOf(String value) {
		String[] t = value.split("\\" + SEPARATOR);
		if (t.length != 5) {
			throw new IllegalArgumentException("Invalid VRP fleet " + value);
		}
		return new VrpFleet(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]),
				Integer.parseInt(t[3]), Integer.parseInt(t[4]));
	}
}
