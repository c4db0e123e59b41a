/*
 * Exercises the scmutils helpers one area per test: the codec, literal replace, the Vector2 table,
 * the folder class loader, the xmlutils document and the SNMP trap printer. Expectations are exact
 * strings, so they pin formats as well as values; printed captures standard output for the trap
 * tests, and a temporary folder gives the file tests a fresh directory each run.
 */
package com.belvalin.security.scmutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvalin.security.snmp.SNMPIPAddress;
import com.belvalin.security.snmp.SNMPObjectIdentifier;
import com.belvalin.security.snmp.SNMPOctetString;
import com.belvalin.security.snmp.SNMPSequence;
import com.belvalin.security.snmp.SNMPTrapPDU;
import com.belvalin.security.snmp.SNMPTrapPDUv2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import mobile.w3studio.android.da2.util.CodeUtil_W3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 19-23: the scmutils library, as a caller uses it. */
public class LibraryTest {

	/**
	 * Fresh directory for each test, deleted afterwards; the class loader and XML file tests write
	 * into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void codecEncodesBothWaysAndDigests() throws Exception {
		assertEquals("5L2T6YeN", CodecUtils.byteToBase64("体重".getBytes("UTF-8")));
		// The newline inside the Base64 text is skipped by the MIME decoder, so the split input
		// still decodes to the same bytes.
		assertArrayEquals("体重".getBytes("UTF-8"), CodecUtils.base64ToByte("5L2T\n6YeN"));
		// Bytes 0, -1 and 127 become 00, FF and 7F: two upper-case digits each, with negative
		// bytes read as unsigned.
		assertEquals("00FF7F", CodecUtils.EncodeBytes(new byte[] { 0, -1, 127 }));
		// EncodeBytes followed by DecodeBytes gives back an ASCII string unchanged.
		assertEquals("5L2T6YeN", CodecUtils.DecodeBytes(CodecUtils.EncodeBytes("5L2T6YeN".getBytes("UTF-8"))));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CodecUtils.md5String("abc"));
		String text = "<p id=\"a\">体重 &\n\u00e9</p>";
		// The sample mixes markup, an ampersand, a newline, CJK text and an accented Latin letter,
		// so EncodeString and DecodeString must round-trip all of them.
		assertEquals(text, CodeUtil_W3.DecodeString(CodeUtil_W3.EncodeString(text)));
		// EncodeUseridWithMd5 must equal the lower-case MD5 hex of the id, hex-encoded once more
		// from its ASCII bytes.
		assertEquals(CodecUtils.EncodeBytes("900150983cd24fb0d6963f7d28e17f72".getBytes()), CodeUtil_W3.EncodeUseridWithMd5("abc"));
	}

	@Test
	public void replaceAllIsLiteral() {
		// A regex replace of "." would hit every character; the literal one swaps only the dots.
		assertEquals("a/b/c", StringUtils.replaceAll("a.b.c", ".", "/"));
		assertEquals("&lt;a>&lt;/a>", StringUtils.replaceAll("<a></a>", "<", "&lt;"));
	}

	@Test
	public void vector2KeepsRowsAndColumns() {
		Vector2 table = new Vector2();
		table.setColCount(3);
		table.setRowCount(2);
		table.setCell("x", 1, 2);
		assertEquals("x", table.getCell(1, 2));
		// Each row is itself a Vector sized to the column count.
		assertEquals(3, ((Vector) table.getVector().get(0)).size());
		// Reading past the last column or the last row gives null instead of throwing.
		assertNull(table.getCell(1, 3));
		assertNull(table.getCell(2, 0));

		table.addRow();
		// addRow shifts the filled row from index 1 to index 2.
		assertEquals("x", table.getCell(2, 2));
		table.exchangeRow(0, 2);
		assertEquals("x", table.getCell(0, 2));
		// An out-of-range removeRow is ignored; only removeRow(0) takes the count from 3 to 2.
		table.removeRow(5);
		table.removeRow(0);
		assertEquals(2, table.getRowCount());
		table.setColCount(0);
		// A column count of 0 is ignored and the old count of 3 stays.
		assertEquals(3, table.getColCount());
		table.setRowCount(1);
		// Lowering the row count truncates the backing list of rows.
		assertEquals(1, table.getVector().size());

		Vector2 copy = new Vector2();
		copy.assign(table);
		assertEquals(1, copy.getRowCount());
		// assign copies the row list but shares the row objects, so a change to a row shows in
		// both tables.
		assertSame(table.getVector().get(0), copy.getVector().get(0));
		Vector<Object> row = new Vector<Object>();
		row.add("a");
		copy.addVector(row);
		assertEquals(2, copy.getRowCount());
		// addVector appends the row and takes its size, 1, as the column count.
		assertEquals(1, copy.getColCount());
		copy.clearAllData();
		// The sum is 0 only if clearAllData left no rows, no columns and an empty backing vector.
		assertEquals(0, copy.getRowCount() + copy.getColCount() + copy.getVector().size());
	}

	@Test
	public void classLoaderLoadsFromItsFolderAndCachesUntilTheFileChanges() throws Exception {
		File dir = folder.newFolder();
		File target = new File(dir, "com/belvalin/security/scmutils/FieldHidingBase.class");
		target.getParentFile().mkdirs();
		// The class file comes from the Maven build output, so the main classes must be compiled
		// first and the working directory must be the project root.
		Files.copy(Paths.get("target/classes/com/belvalin/security/scmutils/FieldHidingBase.class"), target.toPath());

		wdClassLoader loader = new wdClassLoader(getClass().getClassLoader(), dir.getPath());
		Class<?> loaded = loader.wdLoadClass("com.belvalin.security.scmutils.FieldHidingBase");
		assertSame(loader, loaded.getClassLoader());
		// The class is defined by this loader rather than taken from the parent, so it is a
		// different Class from FieldHidingBase.class.
		assertNotSame(FieldHidingBase.class, loaded);
		java.lang.reflect.Constructor<?> make = loaded.getDeclaredConstructor();
		// The loaded class is package-private and sits in a different runtime package from this
		// test, so its constructor and field need setAccessible before reflective use.
		make.setAccessible(true);
		java.lang.reflect.Field k = loaded.getField("k");
		k.setAccessible(true);
		assertEquals(3, k.getInt(make.newInstance()));
		// A second load of an unchanged file returns the cached Class.
		assertSame(loaded, loader.wdLoadClass("com.belvalin.security.scmutils.FieldHidingBase"));

		// Moving the timestamp five seconds ahead registers even on file systems that keep whole
		// seconds; the next load then defines a new Class, which is cached in turn.
		target.setLastModified(target.lastModified() + 5000);
		Class<?> reloaded = loader.wdLoadClass("com.belvalin.security.scmutils.FieldHidingBase");
		assertNotSame(loaded, reloaded);
		assertSame(reloaded, loader.wdLoadClass("com.belvalin.security.scmutils.FieldHidingBase"));
		Files.write(new File(dir, "calc.txt").toPath(), "bmi".getBytes("UTF-8"));
		// Resources resolve against the same folder; Scanner.next reads the first word of the
		// file.
		assertEquals("bmi", new java.util.Scanner(loader.getResource("calc.txt").openStream(), "UTF-8").next());
		try {
			loader.wdLoadClass("no.such.Type");
			fail();
		} catch (ClassNotFoundException expected) {
			// The message is the class name, a colon and the path probed: the folder plus the name
			// with dots turned into separators and .class appended.
			assertEquals("no.such.Type:" + dir.getPath() + File.separator + "no" + File.separator + "such"
					+ File.separator + "Type.class", expected.getMessage());
		}
	}

	@Test
	public void xmlutilsBuildsReadsQueriesAndWrites() throws Exception {
		xmlutils doc = new xmlutils();
		doc.addElement("name", "体重指数");
		doc.addElement("empty", null);
		assertEquals("体重指数", doc.getElement("name"));
		// An element added with null text reads back as empty, and so does one that was never
		// added.
		assertEquals("", doc.getElement("empty"));
		assertEquals("", doc.getElement("missing"));
		// getPureXML serialises the children without the root element or a declaration, and the
		// null text gives the self-closed empty element.
		assertEquals("<name>体重指数</name><empty/>", doc.getPureXML(doc.xmldoc));
		// toXMLMOM escapes < as &lt; but leaves > as it is.
		assertTrue(doc.toXMLMOM().contains("&lt;name>体重指数&lt;/name>"));

		File file = new File(folder.getRoot(), "doc.xml");
		// toFile and the read methods report 0 for success and -1 for failure.
		assertEquals(0, doc.toFile(file.getPath()));
		xmlutils read = new xmlutils("<r/>");
		assertEquals(0, read.readXMLFile(file.toURI().toString()));
		assertEquals("体重指数", read.getElement("name"));
		// The root tag written by toFile is com.belvalin.security, and reading the file replaced
		// the document built from "<r/>".
		assertEquals("com.belvalin.security", read.getRootTag(read.xmldoc));

		assertEquals(0, read.readPureXML("<calc><v>1</v></calc>"));
		assertEquals("1", read.getElement("v"));
		// Malformed text returns -1 and keeps the previous document, so v still reads 1.
		assertEquals(-1, read.readPureXML("<calc>"));
		assertEquals("1", read.getElement("v"));
		assertEquals(-1, read.readXMLFile(new File(folder.getRoot(), "missing.xml").getPath()));
		try {
			// The constructor, unlike readPureXML, throws IllegalArgumentException on text that is
			// not XML.
			new xmlutils("not xml");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("", read.getPureXML(null));
		assertEquals("", read.toXML(null));
	}

	@Test
	public void trapListenerPrintsVersionOneAndTwoTraps() throws Exception {
		// One variable binding: a sequence of pairs, each pair an OID and its string value.
		SNMPSequence binds = new SNMPSequence(new SNMPSequence(new SNMPObjectIdentifier("1.3.6.1.2.1.1.5.0"),
				new SNMPOctetString("ward-3")));
		String v1 = printed(() -> new snmpTrapListener().processTrap("10.0.0.9",
				new SNMPTrapPDU(new SNMPObjectIdentifier("1.3.6.1.4.1.99"), new SNMPIPAddress(new byte[] { 10, 0, 0, (byte) 200 }),
						6, 17, 0L, binds)));
		// The version 1 output prints the enterprise OID twice, then the agent address carried in
		// the PDU rather than the sender, then the generic and specific numbers; byte 200 must
		// print as 200, not -56.
		assertTrue(v1, v1.contains("1.3.6.1.4.1.99\n1.3.6.1.4.1.99\n10.0.0.200\n6\n17\n"));
		assertTrue(v1, v1.contains("[[1.3.6.1.2.1.1.5.0, ward-3]]"));

		String v2 = printed(() -> new snmpTrapListener().processTrapV2("10.0.0.9",
				new SNMPTrapPDUv2(4200, new SNMPObjectIdentifier("1.3.6.1.6.3.1.1.5.1"), binds)));
		// The version 2 output reports the sender address, the uptime and the trap OID, then an id
		// and a val line for each binding.
		assertTrue(v2, v2.contains("ip=10.0.0.9\nSysUptime=4200\nOID=1.3.6.1.6.3.1.1.5.1\n"));
		assertTrue(v2, v2.contains("id=1.3.6.1.2.1.1.5.0\nval=ward-3\n"));
	}

	private static String printed(Runnable run) throws Exception {
		PrintStream before = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and UTF-8, so everything printed reaches the buffer and decodes back the same.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			run.run();
		} finally {
			// Restored in finally so a failing trap call does not leave System.out redirected for
			// later tests.
			System.setOut(before);
		}
		// CR LF line ends become single newlines, so the expectations also hold where println
		// writes both characters.
		return out.toString("UTF-8").replace("\r\n", "\n");
	}
}
