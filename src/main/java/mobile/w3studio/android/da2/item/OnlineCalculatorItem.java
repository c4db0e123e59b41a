/*
 * Represents a calculator as listed by the server, built from JSON by two factory methods.
 * fromJsonStr parses a raw string and reads only the six listing fields. fromJsonObj takes an
 * already parsed object and also fills the help text and the three code bodies, passing the code
 * bodies through CodeUtil_W3.DecodeString. Unlike CalculatorItem, the setters store null as given,
 * though the factories only pass values returned by getString. isDownloaded and downloadtime are
 * never set by the factories and are left to callers.
 */
package mobile.w3studio.android.da2.item;

import mobile.w3studio.android.da2.util.CodeUtil_W3;

import org.json.JSONObject;

public class OnlineCalculatorItem {

	public static String DOWNLOAD_ED = "download_ed";//已下载
	public static String DOWNLOAD_UN = "download_un";//未下载
	private String id = "";
	private String version = "";
	private String name = "";
	private String parent = "";
	private String downloadtime = "";
	private String isnew = "";
	private String abstracts = "";
	private String isDownloaded = "";
	private String html = "";
	private String js_common = "";
	private String js_formula = "";
	private String helpinfo = "";
	
	
	public String getHelpinfo() {
		return helpinfo;
	}
	public void setHelpinfo(String helpinfo) {
		this.helpinfo = helpinfo;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getJs_common() {
		return js_common;
	}
	public void setJs_common(String jsCommon) {
		js_common = jsCommon;
	}
	public String getJs_formula() {
		return js_formula;
	}
	public void setJs_formula(String jsFormula) {
		js_formula = jsFormula;
	}
	/**
	 * A string that is not valid JSON prints a stack trace and yields an item whose fields all
	 * keep their empty defaults, so callers always get an object rather than null or an exception.
	 */
	public static OnlineCalculatorItem fromJsonStr(String jsonStr) {
		OnlineCalculatorItem item = new OnlineCalculatorItem();
		JSONObject object = null;
		try {
			object = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
		// Each key is read in its own try block because JSONObject.getString throws when a key is
		// missing; the empty catch leaves only that field at its default while the remaining keys
		// are still read.
		try {
			item.setId(object.getString("id"));
		} catch (Exception e) {
		}
		try {
			item.setParent(object.getString("parent"));
		} catch (Exception e) {
		}
		try {
			item.setName(object.getString("name"));
		} catch (Exception e) {
		}
		try {
			item.setVersion(object.getString("version"));
		} catch (Exception e) {
		}
		try {
			item.setIsnew(object.getString("isnew"));
		} catch (Exception e) {
		}
		try {
			item.setAbstracts(object.getString("abstracts"));
		} catch (Exception e) {
		}
		
		
		return item;
	}

	/**
	 * A null object makes every getString throw, and each throw is swallowed, so the result is an
	 * item with all fields empty rather than an exception.
	 */
	public static OnlineCalculatorItem fromJsonObj(JSONObject object) {
		OnlineCalculatorItem item = new OnlineCalculatorItem();
		
		try {
			item.setId(object.getString("id"));
		} catch (Exception e) {
		}
		try {
			item.setParent(object.getString("parent"));
		} catch (Exception e) {
		}
		try {
			item.setName(object.getString("name"));
		} catch (Exception e) {
		}
		try {
			item.setVersion(object.getString("version"));
		} catch (Exception e) {
		}
		try {
			item.setIsnew(object.getString("isnew"));
		} catch (Exception e) {
		}
		try {
			item.setAbstracts(object.getString("abstracts"));
		} catch (Exception e) {
		}
		try {
			item.setHelpinfo(object.getString("helpinfo"));
		} catch (Exception e) {
		}
		// Decoding runs before the setter, so if DecodeString throws, html keeps its empty default
		// instead of holding the encoded text; the same holds for both script fields below.
		try {
			item.setHtml(CodeUtil_W3.DecodeString(object.getString("html")));
		} catch (Exception e) {
		}
		try {
			item.setJs_common(CodeUtil_W3.DecodeString(object.getString("js_common")));
		} catch (Exception e) {
		}
		try {
			item.setJs_formula(CodeUtil_W3.DecodeString(object.getString("js_formula")));
		} catch (Exception e) {
		}
		
		return item;
	}

	public String getIsDownloaded() {
		return isDownloaded;
	}
	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public String getDownloadtime() {
		return downloadtime;
	}
	public void setDownloadtime(String downloadtime) {
		this.downloadtime = downloadtime;
	}
	public String getIsnew() {
		return isnew;
	}
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	public String getAbstracts() {
		return abstracts;
	}
	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

}
