/*
 * Holds one locally stored calculator: its metadata, page markup, two script bodies, usage fields
 * and a help blob. Every String setter turns null into an empty string, so the String getters
 * never return null. The help bytes are stored as given and can be null. toHtmlString merges the
 * stored markup and scripts into one page string, so the scripts need no separate fetch.
 */
package mobile.w3studio.android.da2.item;

import mobile.w3studio.android.da2.util.HttpUtil_W3;

//计算器
public class CalculatorItem {
	
	private String id = "";
	private String name = "";
	private String parent = "";
	private String downloadtime = "";
	private String version = "";
	private String html = "";
	private String js_common = "";
	private String js_formula = "";
	private String abstracts = "";
	/**
	 * The only field with no empty default and no null guard; it stays null until setHelp_info is
	 * called, and the setter keeps the caller's array reference rather than a copy.
	 */
	private byte[] help_info;
	private String count = "";
	private String lastinput = "";
	private String lastusetime = "";
	private String pw_key = "";
	private String sign = "";
	private String tag = "";
	private String ext3  = "";
	private String ext4  = "";
	private String ext5  = "";
	 
	 
	public String getId() {
		return id;
	}
	public void setId(String id) {
		// Null becomes an empty string here and in every String setter below, so callers can
		// concatenate or compare the getters' results without null checks.
		this.id = id == null ? "" : id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent == null ? "" : parent;
	}
	public String getDownloadtime() {
		return downloadtime;
	}
	public void setDownloadtime(String downloadtime) {
		this.downloadtime = downloadtime == null ? "" : downloadtime;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version == null ? "" : version;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html == null ? "" : html;
	}
	public String getJs_common() {
		return js_common;
	}
	public void setJs_common(String jsCommon) {
		this.js_common = jsCommon == null ? "" : jsCommon;
	}
	public String getJs_formula() {
		return js_formula;
	}
	public void setJs_formula(String jsFormula) {
		this.js_formula = jsFormula == null ? "" : jsFormula;
	}
	public String getAbstracts() {
		return abstracts;
	}
	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts == null ? "" : abstracts;
	}
	public byte[] getHelp_info() {
		return help_info;
	}
	public void setHelp_info(byte[] helpInfo) {
		this.help_info = helpInfo;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count == null ? "" : count;
	}
	public String getLastinput() {
		return lastinput;
	}
	public void setLastinput(String lastinput) {
		this.lastinput = lastinput == null ? "" : lastinput;
	}
	public String getLastusetime() {
		return lastusetime;
	}
	public void setLastusetime(String lastusetime) {
		this.lastusetime = lastusetime == null ? "" : lastusetime;
	}
	public String getPw_key() {
		return pw_key;
	}
	public void setPw_key(String pwKey) {
		this.pw_key = pwKey == null ? "" : pwKey;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign == null ? "" : sign;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag == null ? "" : tag;
	}
	public String getExt3() {
		return ext3;
	}
	public void setExt3(String ext3) {
		this.ext3 = ext3 == null ? "" : ext3;
	}
	public String getExt4() {
		return ext4;
	}
	public void setExt4(String ext4) {
		this.ext4 = ext4 == null ? "" : ext4;
	}
	public String getExt5() {
		return ext5;
	}
	public void setExt5(String ext5) {
		this.ext5 = ext5 == null ? "" : ext5;
	}
	
	/**
	 * 获取在线WebView的HTML字符串
	 */
	public String toHtmlString(){
		// The formula script is placed before the common script with a newline between them; with
		// js_formula "f()" and js_common "c()" the inserted text is "f()\nc()".
		String jsLocalStr = js_formula + "\n" + js_common;
		// String.replace substitutes every literal occurrence of the placeholder, not a pattern.
		// Markup without the placeholder comes back unchanged, and two empty scripts insert just
		// the newline.
		String result = html.replace(HttpUtil_W3.httpLocalreplaceStr, jsLocalStr);
		return result;
	}
	
	
}
