/*
 * Plain value holder for one row with six string columns, each starting empty; every setter turns
 * null into an empty string, so the getters never return null.
 */
package mobile.w3studio.android.da2.item;

//字典表的一行
public class DictItem {

	private String id = "";
	private String name = "";
	private String content = "";
	private String ext1 = "";
	private String ext2 = "";
	private String ext3 = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id == null ? "" : id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1 == null ? "" : ext1;
	}
	public String getExt2() {
		return ext2;
	}
	public void setExt2(String ext2) {
		this.ext2 = ext2 == null ? "" : ext2;
	}
	public String getExt3() {
		return ext3;
	}
	public void setExt3(String ext3) {
		this.ext3 = ext3 == null ? "" : ext3;
	}
}
