package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * An MPT1343 fleet definition of the VRP service: national prefix (NP), fleet identification
 * number (FIN), first group number (FGN), and the digit counts of unit and group numbers.
 */
public class VrpFleet implements Serializable {
	private static final long serialVersionUID = 7842141084931175794L;

	private int np;

	private int fin;

	private int fgn;

	private int unCnt;

	private int gnCnt;

	/**
	 * Defaults are the lower ends of the NP, FIN and FGN ranges and three-digit numbers.
	 */
	public VrpFleet() {
		np = 200;
		fin = 2001;
		fgn = 5000;
		unCnt = 3;
		gnCnt = 3;
	}

	public VrpFleet(VrpFleet other) {
		np = other.np;
		fin = other.fin;
		fgn = other.fgn;
		unCnt = other.unCnt;
		gnCnt = other.gnCnt;
	}

	public int getNp() {
		return np;
	}

	public void setNp(int np) {
		this.np = np;
	}

	public int getFin() {
		return fin;
	}

	public void setFin(int fin) {
		this.fin = fin;
	}

	public int getFgn() {
		return fgn;
	}

	public void setFgn(int fgn) {
		this.fgn = fgn;
	}

	public int getUnCnt() {
		return unCnt;
	}

	public void setUnCnt(int unCnt) {
		this.unCnt = unCnt;
	}

	public int getGnCnt() {
		return gnCnt;
	}

	public void setGnCnt(int gnCnt) {
		this.gnCnt = gnCnt;
	}

	@Override
	public String toString() {
		return "\nVrpFleet[np=" + np + ", fin=" + fin + ", fgn=" + fgn + ", unCnt=" + unCnt
			+ ", gnCnt=" + gnCnt + "]";
	}
}
