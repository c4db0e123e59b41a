/*
 * Parses two XML files from the app's assets with SAX into ordered nested maps, one for calculator
 * images and one for the calculator list, each keyed by an element's name attribute. The first
 * call to either getter runs initialList, which parses cal_image.xml and then cal_list.xml, each
 * with its own handler. Each handler builds an inner map when a matching element starts and files
 * it under the name when that element ends. The getters hand back the handlers' own maps, so every
 * caller shares the same objects.
 */
package mobile.w3studio.android.da2.util;

import android.content.Context;

import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUtil_W3 {
	private final static String Tag = "XMLUtil_W3";
	private static MyHandler_Cal myHandler_Cal;
	private static MyHandler_CalList myHandler_CalList;

	// infomation of cal_image.xml
	private static String FileName_CalImageXML = "cal_image.xml";
	private static String TITLE_NAME = "parent";
	public static String Attr_Name = "name";
	public static String Attr_BigImage = "big_image";
	public static String Attr_MiddleImage = "middle_image";
	public static String Attr_SmallImage = "small_image";

	/**
	 * Set only after both files parse without an exception, so a failed load is attempted again on
	 * the next getter call.
	 */
	private static boolean isInitialed = false;

	// infomation of cal_list.xml
	private static String FileName_DBListXML = "cal_list.xml";
	private static String DBLIST_TITLE_NAME = "calculator";
	public static String DBLIST_Attr_Name = "name";
	public static String DBLIST_Attr_Parent = "parent";
	public static String DBLIST_Attr_version = "version";
	public static String DBLIST_Attr_Body_HtmlPath = "body_html";
	public static String DBLIST_Attr_Body_JsPath = "body_js";
	public static String DBLIST_Attr_Body_CalPath = "body_cal";
	public static String DBLIST_Attr_AbstractPath = "abstract";
	public static String DBLIST_Attr_HelpInfoPath = "helpinfo";

	/**
	 * Replaced by the handler's map on each getter call, so this initial empty map is never what
	 * callers receive.
	 */
	private static LinkedHashMap<String, LinkedHashMap<String, String>> cal_imageList = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	private static LinkedHashMap<String, LinkedHashMap<String, String>> cal_initialList = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	/**
	 * xml resolve with SAX Method
	 */
	public static void initialList(Context context) {
		// Any exception from opening or parsing either asset is only printed, leaving isInitialed
		// false; a failure in the second parse still leaves the first handler's map filled.
		try {
			// parser 1
			myHandler_Cal = new MyHandler_Cal();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(context.getAssets().open(
					FileName_CalImageXML)), myHandler_Cal);

			// parser 2
			myHandler_CalList = new MyHandler_CalList();
			SAXParserFactory spf2 = SAXParserFactory.newInstance();
			SAXParser sp2 = spf2.newSAXParser();
			sp2.parse(new InputSource(context.getAssets().open(
					FileName_DBListXML)), myHandler_CalList);
			isInitialed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * get hashmap of type:image_hashmap
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getCalImageHashMap(
			Context context) {
		if (!isInitialed) {
			initialList(context);
		}
		// Returns the handler's map object itself rather than a copy, so changes a caller makes
		// are seen by later callers.
		cal_imageList = myHandler_Cal.getHashMap();
		return cal_imageList;
	}

	/**
	 * get hashmap of type:initial_hashmap
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getCalListHashMap(
			Context context) {
		if (!isInitialed) {
			initialList(context);
		}
		cal_initialList = myHandler_CalList.getHashMap();
		return cal_initialList;
	}

	/**
	 * define handler 1: for cal_image.xml
	 *
	 */
	private static class MyHandler_Cal extends DefaultHandler {
		// temporarily
		private boolean isInTitle = false;
		/**
		 * Name attribute of the element being read, used as the outer key when that element
		 * closes.
		 */
		private String tempAttrName;
		private LinkedHashMap<String, String> tempMap;

		// return
		private LinkedHashMap<String, LinkedHashMap<String, String>> imageMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A default SAXParserFactory is not namespace-aware, so localName can be empty;
			// falling back to qName makes the tag comparison work either way.
			String lastLocalName = localName.length() != 0 ? localName : qName;
			if (lastLocalName.equals(TITLE_NAME)) {
				isInTitle = true;
				tempMap = new LinkedHashMap<String, String>();
				// The name attribute becomes the outer key and is not stored in the inner map; an
				// attribute absent from the tag gives a null value from getValue.
				tempAttrName = attributes.getValue(Attr_Name);
				String big_image = attributes.getValue(Attr_BigImage);
				String middle_image = attributes.getValue(Attr_MiddleImage);
				String small_image = attributes.getValue(Attr_SmallImage);
				// Inner entries are inserted big, small, then middle, which is the iteration order
				// callers see.
				tempMap.put(Attr_BigImage, big_image);
				tempMap.put(Attr_SmallImage, small_image);
				tempMap.put(Attr_MiddleImage, middle_image);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			String lastLocalName = localName.length() != 0 ? localName : qName;
			if (lastLocalName.equals(TITLE_NAME)) {
				isInTitle = false;
				// A repeated name replaces the earlier inner map but keeps its original position;
				// two parent tags named "a" leave one entry holding the second tag's images.
				imageMap.put(tempAttrName, tempMap);
			}
		}

		public LinkedHashMap<String, LinkedHashMap<String, String>> getHashMap() {
			return imageMap;
		}
	}

	/**
	 * define handler 2: for cal_list.xml
	 *
	 */
	private static class MyHandler_CalList extends DefaultHandler {
		// temporarily
		private boolean isInTitle = false;
		private String tempAttrName;
		private LinkedHashMap<String, String> tempMap;

		// return
		private LinkedHashMap<String, LinkedHashMap<String, String>> calListMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			String lastLocalName = localName.length() != 0 ? localName : qName;
			// Only calculator elements are read; every other tag in cal_list.xml is ignored.
			if (lastLocalName.equals(DBLIST_TITLE_NAME)) {
				isInTitle = true;
				tempMap = new LinkedHashMap<String, String>();
				// Seven attributes are copied under their own attribute names, with null for any
				// the tag omits.
				tempAttrName = attributes.getValue(DBLIST_Attr_Name);

				String parent = attributes.getValue(DBLIST_Attr_Parent);
				String version = attributes.getValue(DBLIST_Attr_version);
				String body_htmlPath = attributes
						.getValue(DBLIST_Attr_Body_HtmlPath);
				String body_jsPath = attributes
						.getValue(DBLIST_Attr_Body_JsPath);
				String body_calPath = attributes
						.getValue(DBLIST_Attr_Body_CalPath);
				String abstractPath = attributes
						.getValue(DBLIST_Attr_AbstractPath);
				String helpInfoPath = attributes
						.getValue(DBLIST_Attr_HelpInfoPath);

				tempMap.put(DBLIST_Attr_Parent, parent);
				tempMap.put(DBLIST_Attr_version, version);
				tempMap.put(DBLIST_Attr_Body_HtmlPath, body_htmlPath);
				tempMap.put(DBLIST_Attr_Body_JsPath, body_jsPath);
				tempMap.put(DBLIST_Attr_Body_CalPath, body_calPath);
				tempMap.put(DBLIST_Attr_AbstractPath, abstractPath);
				tempMap.put(DBLIST_Attr_HelpInfoPath, helpInfoPath);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			String lastLocalName = localName.length() != 0 ? localName : qName;
			if (lastLocalName.equals(DBLIST_TITLE_NAME)) {
				isInTitle = false;
				// The map is filed under the name only at the closing tag, so an element still
				// open when parsing stops is never added.
				calListMap.put(tempAttrName, tempMap);
			}
		}

		/**
		 * Holds entries in document order, which callers get when iterating the list.
		 */
		public LinkedHashMap<String, LinkedHashMap<String, String>> getHashMap() {
			return calListMap;
		}
	}
}
