/*
 * A key/value pair that JAXB reads and writes as a metadata-pair element, with a String key l and
 * an untyped value r. The no-argument constructor, which JAXB uses, leaves both fields null.
 */
package com.dorlatro.file.trcx.metadata;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="metadata-pair")
public class TrcxMetaDataPair {
	private String l;
	private Object r;

	public TrcxMetaDataPair() {
		this.l = null;
		this.r = null;
	}

	public TrcxMetaDataPair(String l, Object r) {
		this.l = l;
		this.r = r;
	}

	@XmlElement
	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	@XmlElement
	public Object getR() {
		return r;
	}

	public void setR(Object r) {
		this.r = r;
	}

}
