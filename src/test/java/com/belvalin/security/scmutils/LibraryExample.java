/*
 * Prints a small XML document built from a one-cell table, then its hex form, then the text
 * decoded back from that hex, to show the codec chain working in both directions.
 */
package com.belvalin.security.scmutils;

import org.junit.Test;

/** The README's example of the scmutils library: mvn test -Dtest=LibraryExample */
public class LibraryExample {

	@Test
	public void run() {
		Vector2 table = new Vector2();
		table.setColCount(2);
		table.appendRow();
		table.setCell("BMI", 0, 0);
		xmlutils doc = new xmlutils();
		doc.addElement("calculator", (String) table.getCell(0, 0));
		String xml = doc.toXML();
		// XML text to bytes, to Base64 text, to that text's bytes, to hex; the last print reverses
		// each step in turn.
		String hex = CodecUtils.EncodeBytes(CodecUtils.byteToBase64(xml.getBytes()).getBytes());
		System.out.println(xml);
		System.out.println(hex);
		System.out.println(new String(CodecUtils.base64ToByte(CodecUtils.DecodeBytes(hex))));
	}
}
