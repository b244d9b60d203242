/*
 * Holds an ordered list of metadata pairs, which JAXB writes as a metadata-pair-group element.
 * Keys are matched with equals.
 */
package com.dorlatro.file.trcx.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="metadata-pair-group")
public class TrcxMetaDataPairGroup {
	private List<TrcxMetaDataPair> pairs;

	public TrcxMetaDataPairGroup() {
		this.pairs = new ArrayList<TrcxMetaDataPair>();
	}

	@XmlElementRefs ({
		@XmlElementRef (name="matadata-pair", type=TrcxMetaDataPair.class),
	})
	public List<TrcxMetaDataPair> getPairs() {
		return pairs;
	}

	public void setPairs(List<TrcxMetaDataPair> pairs) {
		this.pairs = pairs;
	}

	/**
	 * Acts as an upsert. If a stored pair has an equal key, only its value is replaced and p
	 * itself is not stored. Otherwise p is appended.
	 */
	public void addPair(TrcxMetaDataPair p) {
		for (TrcxMetaDataPair mdp : pairs) {
			if (mdp.getL().equals(p.getL())) {
				mdp.setR(p.getR());
				return;
			}
		}
		pairs.add(p);
	}

	/**
	 * Appends without checking for an existing key, so duplicate keys can build up; getPair then
	 * returns the first of them.
	 */
	public void addPair(String l, Object r) {
		pairs.add(new TrcxMetaDataPair(l, r));
	}

	/**
	 * Searches the list in order and returns the first pair whose key equals l, or null if none
	 * matches.
	 */
	public TrcxMetaDataPair getPair(String l) {
		for (TrcxMetaDataPair mdp : pairs) {
			if (mdp.getL().equals(l)) {
				return mdp;
			}
		}
		return null;
	}
}
