/*
 * Wraps one SQLite database that holds a calculator table and a name/content dictionary table, and
 * offers insert, query, update and delete calls over both. Construction opens the database through
 * DatabaseHelper_W3 and creates both tables if they are absent. Until a dictionary row named by
 * DICT_REG_ROW_NAME exists, it also imports each calculator listed by XMLUtil_W3 from the app
 * assets that is not stored yet. The HTML, common JS and formula columns are written through
 * CodeUtil_W3.EncodeString and passed through CodeUtil_W3.DecodeString on the read paths that
 * return them. Nearly every method catches its own exceptions, prints them, and reports failure as
 * false, null or -1. Reads go through dbRead and writes through dbWrite, and both are opened from
 * the same helper.
 */
package mobile.w3studio.android.da2.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.item.DictItem;

/**
 * 自定义的数据库操作类,对应了一个sqlite数据库管理器 提供对Calculator表的增、删、改、查和执行SQL语句方法
 */

public class DaoUtil_W3 {

	/**
	 * 数据库的名字
	 */
	public static String DB_NAME = "DOCTOR_ASSISTANT_DB.db";
	/**
	 * 数据库的版本
	 */
	public static int DB_VERSION = 2;
	/**
	 * 资源文件编码方式
	 */
	public static String FILE_ENCODE = "utf-8";

	/**
	 * 计算器表达
	 */
	public static String CAL_TABLE = "TB_CAL";
	/**
	 * Column names for CAL_TABLE. The number in each constant's name is the column's position in
	 * the CREATE TABLE statement in creatTable, and getCalculatorItemFromCursor reads all nineteen
	 * back.
	 */
	public static String CAL_TABLE_1_ID = "ID";
	public static String CAL_TABLE_2_CAL_DOWNLOADTIME = "CAL_DOWNLOADTIME";
	public static String CAL_TABLE_3_CAL_PARENT = "CAL_PARENT";
	public static String CAL_TABLE_4_CAL_NAME = "CAL_NAME";
	public static String CAL_TABLE_5_CAL_VERSION = "CAL_VERSION";
	public static String CAL_TABLE_6_CAL_HTML = "CAL_HTML";
	public static String CAL_TABLE_7_CAL_JS_COMMON = "CAL_JS_COMMON";
	public static String CAL_TABLE_8_CAL_JS_FORMULA = "CAL_JS_FORMULA";
	public static String CAL_TABLE_9_CAL_HELP_ABSTRACT = "CAL_HELP_ABSTRACT";
	public static String CAL_TABLE_10_CAL_HELP_INFO = "CAL_HELP_INFO";
	public static String CAL_TABLE_11_CAL_COUNT = "CAL_COUNT";
	public static String CAL_TABLE_12_CAL_DATA_LASTINPUT = "CAL_DATA_LASTINPUT";
	public static String CAL_TABLE_13_CAL_DATA_LASTUSETIME = "CAL_DATA_LASTUSETIME";
	public static String CAL_TABLE_14_PW_KEY = "PW_KEY";
	public static String CAL_TABLE_15_CAL_SIGN = "CAL_SIGN";
	public static String CAL_TABLE_16_CAL_TAG = "CAL_TAG";
	public static String CAL_TABLE_17_EXT3 = "EXT3";
	public static String CAL_TABLE_18_EXT4 = "EXT4";
	public static String CAL_TABLE_19_EXT5 = "EXT5";

	/**
	 * Values stored in the CAL_SIGN column. getSignedCalculatorsList returns only rows equal to
	 * SIGNED_STR, and tryInitialCalList marks each imported calculator with it. Writing
	 * SIGNED_UN_STR through setSigned takes a row out of that list.
	 */
	public static String SIGNED_STR = "signed";
	public static String SIGNED_UN_STR = "";

	/**
	 * 字典表达
	 */
	public static String DICT_TABLE = "DICT_TABLE";
	/**
	 * Column names for DICT_TABLE, in the order creatTable declares them. Rows are looked up by
	 * DICT_NAME, while ID only holds a random UUID to satisfy the primary key.
	 */
	public static String DICT_TABLE_1_ID = "ID";
	public static String DICT_TABLE_2_NAME = "DICT_NAME";
	public static String DICT_TABLE_3_CONTENT = "DICT_CONTENT";
	public static String DICT_TABLE_4_EXT1 = "EXT1";
	public static String DICT_TABLE_5_EXT2 = "EXT2";
	public static String DICT_TABLE_6_EXT3 = "EXT3";

	/**
	 * 字典表的识别行
	 */
	public static String DICT_REG_ROW_NAME = "reg_ed";

	/**
	 * 存放用户使用次数的行
	 */
	public static String DICT_USE_COUNT_ROW_NAME = "use_count";

	public static String LEFT_WIZARD_ED = "left_wizard";
	public static String RIGHT_WIZARD_ED = "right_wizard";

	/**
	 * Kept after construction so getStringFromAsset can open asset files.
	 */
	private Context mContext = null;
	/**
	 * Both database handles come from this helper; closeDB closes the helper first and then each
	 * handle.
	 */
	private DatabaseHelper_W3 dbhelper;
	private SQLiteDatabase dbWrite;
	private SQLiteDatabase dbRead;

	/**
	 * 构造函数,initialdatabase函数初始化底层简单数据库对象,tryCreatDB确认建立并打开一个数据库,creatTable函数
	 * 初始化工具数据表
	 */
	public DaoUtil_W3(Context context) {
		mContext = context;
		// The result of initialdatabase is discarded. A failed open still leaves a built object
		// whose handles are closed or null, and later calls then fail inside their own catch
		// blocks and return false or null.
		this.initialdatabase(context);
	}

	/**
	 * 初始化底层简单数据库对象
	 * 
	 * @param context
	 */
	private boolean initialdatabase(Context context) {
		// Closes a helper left from an earlier open; when called from the constructor, dbhelper is
		// still null and this block does nothing.
		try {
			if (dbhelper != null)
				dbhelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			dbhelper = new DatabaseHelper_W3(context, DB_NAME, DB_VERSION);
			// Both handles are taken before tryCreatDB runs, because table creation, the
			// registration check and the asset import all use them.
			dbWrite = dbhelper.getWritableDatabase();
			dbRead = dbhelper.getReadableDatabase();
			// Any exception escaping tryCreatDB, for example from a DROP TABLE statement, lands in
			// the catch below, so the database is closed and false is returned.
			this.tryCreatDB();
			return true;
		} catch (Exception e1) {
			// closeDB catches its own errors: dbWrite and dbRead are null when opening failed
			closeDB();
			e1.printStackTrace();
			return false;
		}
	}

	public boolean closeDB() {
		// Closes in order the helper, the write handle and then the read handle. The first call
		// that throws skips the rest and makes the result false.
		try {
			dbhelper.close();
			dbWrite.close();
			dbRead.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true only on the drop-and-recreate path. Both paths then create any missing tables
	 * and, while isCheckedVersion reports no registration row, run tryInitialCalList. Nothing in
	 * this class writes that row except setVersionchecked, so the import repeats on each
	 * construction until it is called. This is harmless because tryInitialCalList skips
	 * calculators already stored.
	 */
	private boolean tryCreatDB() {
		File dbfile = new File(dbWrite.getPath());
		if (dbfile.length() < 4096 && dbfile.exists() == false) {
			boolean isRecreated = true;
			// 删除已存在的表
			String sql = "DROP TABLE " + CAL_TABLE;
			// DROP TABLE has no IF EXISTS here, so a missing table makes execSQL throw, and
			// control leaves this method before creatTable runs.
			dbWrite.execSQL(sql);
			sql = "DROP TABLE " + DICT_TABLE;
			dbWrite.execSQL(sql);
			this.creatTable(); // 重建表。
			// 是否检查过版本
			if (!isCheckedVersion()) {
				tryInitialCalList();
			}
			return isRecreated;
		} else {
			// CREATE TABLE IF NOT EXISTS leaves existing tables untouched, so on an existing
			// database all stored rows are kept.
			this.creatTable(); // 建立数据库的表。
			// 是否检查过版本
			if (!isCheckedVersion()) {
				tryInitialCalList();
			}
			return false;
		}

	}

	/**
	 * 在数据库中建立本程序的工具表
	 * 
	 * @return 是否完成建表
	 */
	private boolean creatTable() {
		// The calculator table is created first. If the dictionary statement then fails, only that
		// table exists, and the method prints the error and returns false.
		try {
			// 1、创建Calculator表

			String sql = "CREATE TABLE IF NOT EXISTS " + CAL_TABLE + " (" +
					CAL_TABLE_1_ID + " TEXT PRIMARY KEY," +
					CAL_TABLE_2_CAL_DOWNLOADTIME + " TEXT NULL," +
					CAL_TABLE_3_CAL_PARENT + " TEXT NULL," +
					CAL_TABLE_4_CAL_NAME + " TEXT NULL," +
					CAL_TABLE_5_CAL_VERSION + " TEXT NULL," +
					CAL_TABLE_6_CAL_HTML + " TEXT NULL," +
					CAL_TABLE_7_CAL_JS_COMMON + " TEXT NULL," +
					CAL_TABLE_8_CAL_JS_FORMULA + " TEXT NULL," +
					CAL_TABLE_9_CAL_HELP_ABSTRACT + " TEXT NULL," +
					CAL_TABLE_10_CAL_HELP_INFO + " BLOB NULL," +
					CAL_TABLE_11_CAL_COUNT + " TEXT NULL," +
					CAL_TABLE_12_CAL_DATA_LASTINPUT + " TEXT NULL," +
					CAL_TABLE_13_CAL_DATA_LASTUSETIME + " TEXT NULL," +
					CAL_TABLE_14_PW_KEY + " TEXT NULL," +
					CAL_TABLE_15_CAL_SIGN + " TEXT NULL," +
					CAL_TABLE_16_CAL_TAG + " TEXT NULL," +
					CAL_TABLE_17_EXT3 + " TEXT NULL," +
					CAL_TABLE_18_EXT4 + " TEXT NULL," +
					CAL_TABLE_19_EXT5 + " TEXT NULL)";

			dbWrite.execSQL(sql);

			// 2、创建字典表

			sql = "CREATE TABLE IF NOT EXISTS " + DICT_TABLE + " (" +
					DICT_TABLE_1_ID + " TEXT PRIMARY KEY," +
					DICT_TABLE_2_NAME + " TEXT NULL," +
					DICT_TABLE_3_CONTENT + " TEXT NULL," +
					DICT_TABLE_4_EXT1 + " TEXT NULL," +
					DICT_TABLE_5_EXT2 + " TEXT NULL," +
					DICT_TABLE_6_EXT3 + " TEXT NULL)";

			dbWrite.execSQL(sql);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 初始化时把assets中尚未入库的计算器载入数据库
	 */
	public boolean tryInitialCalList() {
		// The map is keyed by calculator name in the order XMLUtil_W3 built it. Each value maps
		// XMLUtil_W3 attribute keys to the parent, the version and the asset paths.
		LinkedHashMap<String, LinkedHashMap<String, String>> calList = XMLUtil_W3.getCalListHashMap(mContext);
		String[] calNames = calList.keySet().toArray(new String[0]);

		// 逐条处理
		for (String CalName : calNames) {
			LinkedHashMap<String, String> calAttrListHash = calList.get(CalName);
			String parent = calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_Parent);

			// Skips any name and parent pair already in CAL_TABLE, so a rerun adds only missing
			// calculators. A lookup error also counts as present and skips the item.
			if (!isCalDownload(CalName, parent)) {

				try {
					String versionStr = calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_version);
					// The HTML, common JS and formula assets are decoded here, and addCalculator
					// encodes those three fields again before storing them. The abstract and help
					// text are read as they are.
					String htmlStr = CodeUtil_W3.DecodeString(getStringFromAsset(
							calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_Body_HtmlPath), FILE_ENCODE));
					String jsStr = CodeUtil_W3.DecodeString(getStringFromAsset(
							calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_Body_JsPath), FILE_ENCODE));
					String calStr = CodeUtil_W3.DecodeString(getStringFromAsset(
							calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_Body_CalPath), FILE_ENCODE));
					String abstractStr = getStringFromAsset(calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_AbstractPath),
							FILE_ENCODE);
					String helpinfoStr = getStringFromAsset(calAttrListHash.get(XMLUtil_W3.DBLIST_Attr_HelpInfoPath),
							FILE_ENCODE);

					CalculatorItem calculatorItem = new CalculatorItem();

					calculatorItem.setName(CalName);
					calculatorItem.setParent(parent);
					calculatorItem.setVersion(versionStr);
					calculatorItem.setHtml(htmlStr);
					calculatorItem.setJs_common(jsStr);
					calculatorItem.setJs_formula(calStr);
					calculatorItem.setAbstracts(abstractStr);
					// The help text goes into the BLOB column as bytes in the platform default
					// charset. If the help-info asset failed to load, helpinfoStr is null and this
					// call throws; the catch below then drops only this calculator, and the loop
					// goes on.
					calculatorItem.setHelp_info(helpinfoStr.getBytes());
					calculatorItem.setSign(SIGNED_STR);

					// No ID or download time is set on the item, so addCalculator fills in a
					// random UUID and the current time.
					addCalculator(calculatorItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Returns true in every case; failures on single items are only printed.
		return true;
	}

	/**
	 * 判断同名同parent的计算器是否已在库中,出错时按已存在处理
	 */
	private boolean isCalDownload(String name, String parent) {
		// Matches on both name and parent, so the same name under another parent counts as a
		// different calculator. Every failure path returns true, so a broken lookup never leads to
		// an insert.
		try {
			String sql = "SELECT * FROM " + CAL_TABLE + " WHERE " + CAL_TABLE_4_CAL_NAME + "=? AND "
					+ CAL_TABLE_3_CAL_PARENT + "=?";
			String[] selectionArgs = { name, parent };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);

			try {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				} else {
					cursor.close();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * True when at least one DICT_TABLE row carries DICT_REG_ROW_NAME. Any error returns false,
	 * which makes tryCreatDB run the asset import again.
	 */
	public boolean isCheckedVersion() {
		try {
			String sql = "SELECT * FROM " + DICT_TABLE + " WHERE " + DICT_TABLE_2_NAME + "=?";
			String[] selectionArgs = { DICT_REG_ROW_NAME };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);

			try {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				} else {
					cursor.close();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Inserts the registration row that isCheckedVersion looks for. Each call adds another row
	 * with a fresh UUID, but isCheckedVersion only tests that the count is above zero, so repeated
	 * calls do not change its answer.
	 */
	public boolean setVersionchecked() {
		try {
			String sql = "INSERT INTO " + DICT_TABLE + " (" +
					DICT_TABLE_1_ID + "," + DICT_TABLE_2_NAME + ")" +
					"VALUES(?,?)";

			Object[] bindArgs = { UUID.randomUUID().toString(), DICT_REG_ROW_NAME };

			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the counter kept in the DICT_USE_COUNT_ROW_NAME row. When that row is missing or its
	 * content is empty, a row with content "0" is inserted and 0 is returned, or -1 if that insert
	 * fails. Otherwise the stored text is parsed, so after setUseCount(7) this returns 7. Text
	 * that is not an integer makes parseInt throw out of this method, because the parse sits
	 * outside any try.
	 */
	public int getUseCount() {
		DictItem dictItem = getDictItem(DICT_USE_COUNT_ROW_NAME);
		if (dictItem == null || dictItem.getContent().equals("")) {
			try {

				String sql = "INSERT INTO " + DICT_TABLE + " (" +
						DICT_TABLE_1_ID + "," + DICT_TABLE_2_NAME + "," + DICT_TABLE_3_CONTENT + ")" +
						"VALUES(?,?,?)";

				Object[] bindArgs = { UUID.randomUUID().toString(), DICT_USE_COUNT_ROW_NAME, "0" };

				dbWrite.execSQL(sql, bindArgs);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return Integer.parseInt(dictItem.getContent());
		}
	}

	/**
	 * Updates every row named DICT_USE_COUNT_ROW_NAME, so it has no effect until getUseCount has
	 * inserted one. Returns true whenever the statement runs, even if no row matched.
	 */
	public boolean setUseCount(int usecount) {
		try {
			String sql = "UPDATE " + DICT_TABLE + " SET " +
					DICT_TABLE_3_CONTENT + "=?" +
					" WHERE " + DICT_TABLE_2_NAME + "=?";

			Object[] bindArgs = { String.valueOf(usecount), DICT_USE_COUNT_ROW_NAME };

			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 以name创建一个内容为"true"的dict表项
	 * 
	 * @param name dict表项的名字
	 * @return 是否插入成功
	 */
	public boolean setDictItemWithName(String name) {
		// Each call inserts a new row even if the name already exists. To test for the flag, check
		// whether getDictItem(name) returns a non-null item.
		try {
			String sql = "INSERT INTO " + DICT_TABLE + " (" +
					DICT_TABLE_1_ID + "," + DICT_TABLE_2_NAME + "," + DICT_TABLE_3_CONTENT + ")" +
					"VALUES(?,?,?)";

			Object[] bindArgs = { UUID.randomUUID().toString(), name, "true" };

			dbWrite.execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the first matching row as a DictItem. It returns null both when no row has that name
	 * and when any step fails, so null alone does not tell the two cases apart.
	 */
	public DictItem getDictItem(String name) {
		try {
			String sql = "SELECT * FROM " + DICT_TABLE + " WHERE " + DICT_TABLE_2_NAME + "=?";
			String[] selectionArgs = { name };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					DictItem dictItem = getDictItemFromCursor(cursor);
					cursor.close();
					return dictItem;
				} else {
					cursor.close();
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	///////// 操作计算器数据表
	/**
	 * 插入 Calculator,未设置的ID和下载时间会自动生成
	 * 
	 * @param calculatorItem
	 * @return
	 */
	public boolean addCalculator(CalculatorItem calculatorItem) {
		// Fills a blank ID with a random UUID and a blank download time with the current local
		// time in yyyy-MM-dd HH:mm:ss. Both values are written back into the passed item, so the
		// caller can read the generated ID afterwards. Count, last input, last use time, key, tag
		// and the EXT columns are not inserted and stay NULL.
		try {
			if (calculatorItem.getId() == null || calculatorItem.getId().equals("")) {
				calculatorItem.setId(UUID.randomUUID().toString());
			}
			if (calculatorItem.getDownloadtime() == null || calculatorItem.getDownloadtime().equals("")) {
				calculatorItem.setDownloadtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
			}

			return this.addCalculator(calculatorItem.getId(), calculatorItem.getDownloadtime(),
					calculatorItem.getParent(), calculatorItem.getName(), calculatorItem.getVersion(),
					calculatorItem.getHtml(), calculatorItem.getJs_common(), calculatorItem.getJs_formula(),
					calculatorItem.getAbstracts(), calculatorItem.getHelp_info(), calculatorItem.getSign());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ID is the primary key. Inserting an ID that already exists, or a second item whose null ID
	 * was stored as "undefined_id", makes execSQL throw, and this method returns false.
	 */
	private boolean addCalculator(String cal_id, String cal_download_time, String cal_parent, String cal_name,
			String cal_version, String cal_html, String cal_js_common, String cal_js_formula, String cal_help_abstract,
			byte[] cal_help_info, String cal_issigned) {
		try {
			if (cal_id == null)
				cal_id = "undefined_id";

			// Only these three columns are encoded. isNeededReCode and getCalculatorItemFromCursor
			// treat the same three on the way out, so the three places must name the same columns.
			cal_html = CodeUtil_W3.EncodeString(cal_html);
			cal_js_common = CodeUtil_W3.EncodeString(cal_js_common);
			cal_js_formula = CodeUtil_W3.EncodeString(cal_js_formula);

			String sql = "INSERT INTO " + CAL_TABLE + " (" +
					CAL_TABLE_1_ID + "," + CAL_TABLE_2_CAL_DOWNLOADTIME + "," + CAL_TABLE_3_CAL_PARENT + ","
					+ CAL_TABLE_4_CAL_NAME + "," + CAL_TABLE_5_CAL_VERSION + "," + CAL_TABLE_6_CAL_HTML + ","
					+ CAL_TABLE_7_CAL_JS_COMMON + "," + CAL_TABLE_8_CAL_JS_FORMULA + "," + CAL_TABLE_9_CAL_HELP_ABSTRACT
					+ "," + CAL_TABLE_10_CAL_HELP_INFO + "," + CAL_TABLE_15_CAL_SIGN + ")" +
					"VALUES(?,?,?,?,?,?,?,?,?,?,?)";

			Object[] bindArgs = { cal_id, cal_download_time, cal_parent, cal_name, cal_version, cal_html, cal_js_common,
					cal_js_formula, cal_help_abstract, cal_help_info, cal_issigned };

			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 这个方法更新的是COUNT、LastInput、LastUseTime
	 * 
	 * @param calculatorItem
	 * @return
	 */
	public boolean updateCalculator(CalculatorItem calculatorItem) {
		// Raises the usage count that the item holds as text: null or "" becomes "1", and "4"
		// becomes "5". It also stamps the last use time, changes the passed item, and then writes
		// count, last input and time for the item's ID. A count that is not a number makes
		// parseLong throw, and the method returns false without writing anything.
		try {
			if (calculatorItem.getCount() == null || calculatorItem.getCount().equals("")) {
				calculatorItem.setCount("1");
			} else {
				long longcount = Long.parseLong(calculatorItem.getCount());
				calculatorItem.setCount(String.valueOf(longcount + 1));
			}

			calculatorItem.setLastusetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

			return this.updateCalculator(calculatorItem.getId(), calculatorItem.getCount(),
					calculatorItem.getLastinput(), calculatorItem.getLastusetime());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 更新指定计算器的COUNT、LastInput、LastUseTime
	 * 
	 * @param cal_id
	 * @return
	 */
	private boolean updateCalculator(String cal_id,
			String cal_count,
			String cal_lastinput,
			String cal_lastusetime) {
		// execSQL reports no row count, so an ID that matches no row still returns true.
		try {
			if (cal_count == null || cal_count.equals("")) {
				cal_count = "1";
			}

			String sql = "UPDATE " + CAL_TABLE + " SET " +
					CAL_TABLE_11_CAL_COUNT + "=?," +
					CAL_TABLE_12_CAL_DATA_LASTINPUT + "=?," +
					CAL_TABLE_13_CAL_DATA_LASTUSETIME + "=?" +
					" WHERE " + CAL_TABLE_1_ID + "=?";

			Object[] bindArgs = { cal_count, cal_lastinput, cal_lastusetime, cal_id };

			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 通过cal_id得到Calculator
	 * 
	 * @param cal_id
	 * @return
	 */
	public CalculatorItem getCalculator(String cal_id) {
		// With no matching row, the newly made CalculatorItem is returned with its fields unset
		// rather than null. A null result means the query or the cursor read failed.
		try {
			CalculatorItem calculatorItem = new CalculatorItem();
			String sql = "SELECT * FROM " + CAL_TABLE + " WHERE " + CAL_TABLE_1_ID + "=?";
			String[] selectionArgs = { cal_id };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);

			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					calculatorItem = getCalculatorItemFromCursor(cursor);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				calculatorItem = null;
			}

			return calculatorItem;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 直接读取数据库中的计算器概要信息,可按parent过滤
	 * 
	 * @param parent
	 * @return
	 */
	public ArrayList<CalculatorItem> getCalculatorsList(String[] parent) {
		// Selects only summary columns, so the HTML, scripts, help info, last input and last use
		// time stay unset in the returned items. One placeholder is added per parent, and the
		// array itself is passed as the bind args: {"a", "b"} gives WHERE CAL_PARENT=? OR
		// CAL_PARENT=? bound to a and b. A null or empty array returns all rows.
		try {
			ArrayList<CalculatorItem> listCalculator = new ArrayList<CalculatorItem>();
			String sql =
					"SELECT " + CAL_TABLE_1_ID + "," + CAL_TABLE_2_CAL_DOWNLOADTIME + "," + CAL_TABLE_3_CAL_PARENT + ","
							+ CAL_TABLE_4_CAL_NAME + "," + CAL_TABLE_5_CAL_VERSION + ","
							+ CAL_TABLE_9_CAL_HELP_ABSTRACT + "," + CAL_TABLE_11_CAL_COUNT + ","
							+ CAL_TABLE_15_CAL_SIGN +
							" FROM " + CAL_TABLE;
			if (parent != null && parent.length > 0) {
				for (int i = 0; i < parent.length; i++) {
					if (i == 0) {
						sql += " WHERE " + CAL_TABLE_3_CAL_PARENT + "=?";
					} else {
						sql += " OR " + CAL_TABLE_3_CAL_PARENT + "=?";
					}
				}
			}
			// Download times written by addCalculator are fixed-width yyyy-MM-dd HH:mm:ss text, so
			// sorting them as strings in descending order puts the newest first.
			sql += " ORDER BY " + CAL_TABLE_2_CAL_DOWNLOADTIME + " DESC";

			Cursor cursor = dbRead.rawQuery(sql, parent);
			try {
				// Checking getCount() before moveToFirst keeps the do-while loop from reading a
				// row out of an empty cursor.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						CalculatorItem calculatorItem = getCalculatorItemFromCursor(cursor);
						listCalculator.add(calculatorItem);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				listCalculator = null;
			}

			return listCalculator;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 直接读取数据库中的计算器概要信息,仅限已标记为signed的计算器
	 * 
	 * @return
	 */
	public ArrayList<CalculatorItem> getSignedCalculatorsList() {
		// Uses the same summary columns and newest-first order as getCalculatorsList, limited to
		// rows whose CAL_SIGN equals SIGNED_STR exactly. Rows holding NULL or "" are left out.
		try {
			ArrayList<CalculatorItem> listCalculator = new ArrayList<CalculatorItem>();
			String sql =
					"SELECT " + CAL_TABLE_1_ID + "," + CAL_TABLE_2_CAL_DOWNLOADTIME + "," + CAL_TABLE_3_CAL_PARENT + ","
							+ CAL_TABLE_4_CAL_NAME + "," + CAL_TABLE_5_CAL_VERSION + ","
							+ CAL_TABLE_9_CAL_HELP_ABSTRACT + "," + CAL_TABLE_11_CAL_COUNT + ","
							+ CAL_TABLE_15_CAL_SIGN +
							" FROM " + CAL_TABLE;
			sql += " WHERE " + CAL_TABLE_15_CAL_SIGN + "=?";
			sql += " ORDER BY " + CAL_TABLE_2_CAL_DOWNLOADTIME + " DESC";

			String[] selectionArgs = { SIGNED_STR };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);

			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						CalculatorItem calculatorItem = getCalculatorItemFromCursor(cursor);
						listCalculator.add(calculatorItem);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				listCalculator = null;
			}

			return listCalculator;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 更新Calculator的签名标记
	 * 
	 * @param cal_id
	 * @param signedStr
	 * @return
	 */
	public boolean setSigned(String cal_id, String signedStr) {
		// A null value becomes "", the same as SIGNED_UN_STR, so passing null removes a calculator
		// from getSignedCalculatorsList.
		try {
			if (signedStr == null) {
				signedStr = "";
			}
			String sql = "UPDATE " + CAL_TABLE + " SET " +
					CAL_TABLE_15_CAL_SIGN + "=?" +
					" WHERE " + CAL_TABLE_1_ID + "=?";

			Object[] bindArgs = { signedStr, cal_id };
			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除小表达式
	 * 
	 * @param cal_id
	 * @return
	 */
	public boolean deleteCalculator(String cal_id) {
		// Returns true whenever the statement runs, also when no row had that ID.
		try {
			String sql = "DELETE FROM " + CAL_TABLE + " WHERE " + CAL_TABLE_1_ID + "=?";
			Object[] bindArgs = { cal_id };
			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 通过cal_id读取指定列的字符串
	 * 
	 * @param cal_id
	 * @return
	 */
	public String getStringWithColName(String cal_id, String col_name) {
		// col_name is spliced into the SQL text as a column name rather than bound, so it must be
		// one of the CAL_TABLE_* names. Returns "" when no row has the ID and null on any failure.
		// The value is decoded for the three encoded columns.
		try {
			String sql = "SELECT " + col_name + " FROM " + CAL_TABLE + " WHERE " + CAL_TABLE_1_ID + "=?";
			String[] selectionArgs = { cal_id };

			Cursor cursor = dbRead.rawQuery(sql, selectionArgs);

			try {
				String returnString = "";
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					returnString = cursor.getString(cursor.getColumnIndex(col_name));
					if (isNeededReCode(col_name)) {
						returnString = CodeUtil_W3.DecodeString(returnString);
					}
				}
				cursor.close();
				return returnString;
			} catch (Exception e) {
				e.printStackTrace();
				cursor.close();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过cal_id设置指定列的字符串
	 * 
	 * @param cal_id
	 * @return
	 */
	public boolean setStringWithColName(String cal_id, String col_name, String argString) {
		try {
			String sql = "UPDATE " + CAL_TABLE + " SET " +
					col_name + "=?" +
					" WHERE " + CAL_TABLE_1_ID + "=?";

			// The encoding here mirrors the decoding in getStringWithColName: only the HTML,
			// common JS and formula columns go through CodeUtil_W3. col_name is spliced into the
			// SQL the same way, so the same column-name rule applies.
			Object[] bindArgs = { isNeededReCode(col_name) ? CodeUtil_W3.EncodeString(argString) : argString, cal_id };

			dbWrite.execSQL(sql, bindArgs);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean isNeededReCode(String col_name) {
		// The match ignores case, so "cal_html" selects encoding just as CAL_TABLE_6_CAL_HTML
		// does.
		if (col_name.equalsIgnoreCase(CAL_TABLE_6_CAL_HTML) || // 计算器界面
				col_name.equalsIgnoreCase(CAL_TABLE_7_CAL_JS_COMMON) || // js公用函数
				col_name.equalsIgnoreCase(CAL_TABLE_8_CAL_JS_FORMULA)) { // js计算公式
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将游标中的内容填入 Items
	 * 
	 * @param cursor
	 * @return
	 */
	private CalculatorItem getCalculatorItemFromCursor(Cursor cursor) {
		// Reads the cursor's current row, which the caller must already have moved to. Each column
		// sits in its own try block, so a failure on one column, such as one the query did not
		// select, leaves only that field unset while the others are still filled.
		CalculatorItem calculatorItem;
		try {
			calculatorItem = new CalculatorItem();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			calculatorItem.setId(cursor.getString(cursor.getColumnIndex(CAL_TABLE_1_ID)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setDownloadtime(cursor.getString(cursor.getColumnIndex(CAL_TABLE_2_CAL_DOWNLOADTIME)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setParent(cursor.getString(cursor.getColumnIndex(CAL_TABLE_3_CAL_PARENT)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setName(cursor.getString(cursor.getColumnIndex(CAL_TABLE_4_CAL_NAME)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setVersion(cursor.getString(cursor.getColumnIndex(CAL_TABLE_5_CAL_VERSION)));
		} catch (Exception e) {
		}
		try {
			// The three encoded columns are decoded here, matching the encoding done in
			// addCalculator and setStringWithColName.
			calculatorItem
					.setHtml(CodeUtil_W3.DecodeString(cursor.getString(cursor.getColumnIndex(CAL_TABLE_6_CAL_HTML))));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setJs_common(
					CodeUtil_W3.DecodeString(cursor.getString(cursor.getColumnIndex(CAL_TABLE_7_CAL_JS_COMMON))));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setJs_formula(
					CodeUtil_W3.DecodeString(cursor.getString(cursor.getColumnIndex(CAL_TABLE_8_CAL_JS_FORMULA))));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setAbstracts(cursor.getString(cursor.getColumnIndex(CAL_TABLE_9_CAL_HELP_ABSTRACT)));
		} catch (Exception e) {
		}
		try {
			// Help info is read as raw bytes from the BLOB column, in the form tryInitialCalList
			// stored it with String.getBytes().
			calculatorItem.setHelp_info(cursor.getBlob(cursor.getColumnIndex(CAL_TABLE_10_CAL_HELP_INFO)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setCount(cursor.getString(cursor.getColumnIndex(CAL_TABLE_11_CAL_COUNT)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setLastinput(cursor.getString(cursor.getColumnIndex(CAL_TABLE_12_CAL_DATA_LASTINPUT)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setLastusetime(cursor.getString(cursor.getColumnIndex(CAL_TABLE_13_CAL_DATA_LASTUSETIME)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setPw_key(cursor.getString(cursor.getColumnIndex(CAL_TABLE_14_PW_KEY)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setSign(cursor.getString(cursor.getColumnIndex(CAL_TABLE_15_CAL_SIGN)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setTag(cursor.getString(cursor.getColumnIndex(CAL_TABLE_16_CAL_TAG)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setExt3(cursor.getString(cursor.getColumnIndex(CAL_TABLE_17_EXT3)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setExt4(cursor.getString(cursor.getColumnIndex(CAL_TABLE_18_EXT4)));
		} catch (Exception e) {
		}
		try {
			calculatorItem.setExt5(cursor.getString(cursor.getColumnIndex(CAL_TABLE_19_EXT5)));
		} catch (Exception e) {
		}
		return calculatorItem;
	}

	/**
	 * 将游标中的内容填入 Items
	 * 
	 * @param cursor
	 * @return
	 */
	private DictItem getDictItemFromCursor(Cursor cursor) {
		// Follows the same per-column pattern as getCalculatorItemFromCursor over the six
		// DICT_TABLE columns. The cursor must already be on the row to read.
		DictItem dictItem;
		try {
			dictItem = new DictItem();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			dictItem.setId(cursor.getString(cursor.getColumnIndex(DICT_TABLE_1_ID)));
		} catch (Exception e) {
		}
		try {
			dictItem.setName(cursor.getString(cursor.getColumnIndex(DICT_TABLE_2_NAME)));
		} catch (Exception e) {
		}
		try {
			dictItem.setContent(cursor.getString(cursor.getColumnIndex(DICT_TABLE_3_CONTENT)));
		} catch (Exception e) {
		}
		try {
			dictItem.setExt1(cursor.getString(cursor.getColumnIndex(DICT_TABLE_4_EXT1)));
		} catch (Exception e) {
		}
		try {
			dictItem.setExt2(cursor.getString(cursor.getColumnIndex(DICT_TABLE_5_EXT2)));
		} catch (Exception e) {
		}
		try {
			dictItem.setExt3(cursor.getString(cursor.getColumnIndex(DICT_TABLE_6_EXT3)));
		} catch (Exception e) {
		}

		return dictItem;
	}
	
	
	/**
	 * Reads a text asset in the given charset and joins its lines with "\n", with no trailing
	 * newline. For example, "a\r\nb\n" comes back as "a\nb", and an empty file comes back as "".
	 * Any failure, such as a missing path, prints the error and returns null.
	 */
	private String getStringFromAsset(String path, String encode) {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(mContext.getAssets().open(path), encode);

			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuffer sb = new StringBuffer();
			String line;
			boolean isFirstLine = true;
			while ((line = reader.readLine()) != null) {
				if (isFirstLine) {
					sb.append(line);
					isFirstLine = false;
				} else
					sb.append("\n" + line);
			}
			String fileContent = sb.toString();
			reader.close();
			return fileContent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
