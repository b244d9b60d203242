package org.brinelio.base;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * XML helpers for building collector and parser configuration elements.
 */
public class XMLUtil {

	/**
	 * @return a new document with no elements, for creating configuration elements in code
	 */
	public static Document createEmptyDocment() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// The default JAXP configuration is always available.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
