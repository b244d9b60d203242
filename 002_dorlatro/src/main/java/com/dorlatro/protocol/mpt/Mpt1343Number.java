package com.dorlatro.protocol.mpt;

/**
 * An MPT 1343 fleet based number: the short number a fleet member dials to reach a unit or a
 * group of its own fleet. Made by Mpt1343NumberFactory.
 */
public class Mpt1343Number {

	private int shortNumber;

	Mpt1343Number(int shortNumber) {
		this.shortNumber = shortNumber;
	}

	/**
	 * The dialable short number, e.g. "23" for a unit or "95" for a group.
	 */
	@Override
	public String toString() {
		return Integer.toString(shortNumber);
	}
}
