/*
 * Runs the app under Robolectric and checks the calculators end to end: the bundled set written on
 * first open, the encoded storage behind DaoUtil_W3, the calculator screen with its WebView bridge
 * and note tag, and a category's list with its long-press menu. Each test starts from a newly
 * launched main screen, and the database checks open their own DaoUtil_W3 on that activity, so
 * they read what the screens stored.
 */
package mobile.w3studio.android.da2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import mobile.w3studio.android.da2.activity.CalculatorActivity;
import mobile.w3studio.android.da2.activity.LocalCalculatorSubActivity;
import mobile.w3studio.android.da2.activity.OnlineCalculatorSubActivity;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.util.CodeUtil_W3;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-11: the bundled calculators, the calculator screen and a category's list. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

	/**
	 * Main screen launched before each test; the DaoUtil_W3 instances here are built on it.
	 */
	private Activity main;

	@Before
	public void start() throws Exception {
		Ui.server();
		main = Ui.launch();
	}

	/** Opens category position of the main screen's grid. */
	private LocalCalculatorSubActivity category(int position) throws Exception {
		Ui.tap((GridView) main.findViewById(R.id.gridView4viewLocalCalculator), position);
		return Ui.follow(main);
	}

	@Test
	public void firstOpenLoadsTheBundledCalculatorsSignedAndOnlyOnce() {
		DaoUtil_W3 dao = new DaoUtil_W3(main);
		ArrayList<CalculatorItem> all = dao.getCalculatorsList(null);
		// Three calculators ship with the app and all of them start signed.
		assertEquals(3, all.size());
		for (CalculatorItem item : all) {
			assertEquals(DaoUtil_W3.SIGNED_STR, item.getSign());
		}
		// A second initialisation must not add them again, so the count stays 3.
		dao.tryInitialCalList();
		assertEquals(3, new DaoUtil_W3(main).getCalculatorsList(null).size());
	}

	@Test
	public void calculatorBodiesAreStoredEncodedAndReadDecoded() {
		DaoUtil_W3 dao = new DaoUtil_W3(main);
		CalculatorItem item = dao.getCalculator(dao.getCalculatorsList(new String[] { "综合" }).get(0).getId());
		// The stored HTML still holds httpLocalreplaceStr; the calculator screen replaces it when
		// it loads the page.
		assertTrue(item.getHtml().startsWith("<html>") && item.getHtml().contains(HttpUtil_W3.httpLocalreplaceStr));
		assertTrue(item.getJs_formula().contains("function calc()"));
		assertEquals("BMI = 体重(kg) / 身高(m)²。\n18.5 至 23.9 为正常。", new String(item.getHelp_info()));

		// Reads the table directly, past DaoUtil_W3, to see the form the columns are stored in.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(DaoUtil_W3.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor raw = db.rawQuery("SELECT CAL_HTML, CAL_JS_COMMON FROM TB_CAL WHERE ID=?", new String[] { item.getId() });
		raw.moveToFirst();
		// The raw CAL_HTML equals EncodeString of the text getCalculator returns, so DaoUtil_W3
		// encodes on write and decodes on read.
		assertEquals(CodeUtil_W3.EncodeString(item.getHtml()), raw.getString(0));
		assertEquals(item.getJs_common(), CodeUtil_W3.DecodeString(raw.getString(1)));
		raw.close();
		db.close();

		assertTrue(dao.setStringWithColName(item.getId(), DaoUtil_W3.CAL_TABLE_6_CAL_HTML, "<p>新</p>"));
		assertEquals("<p>新</p>", dao.getStringWithColName(item.getId(), DaoUtil_W3.CAL_TABLE_6_CAL_HTML));
		// An unknown id gives an empty string, not null.
		assertEquals("", dao.getStringWithColName("no such id", DaoUtil_W3.CAL_TABLE_6_CAL_HTML));
	}

	@Test
	public void daoKeepsCountsSignsTagsAndDeletes() {
		DaoUtil_W3 dao = new DaoUtil_W3(main);
		CalculatorItem item = dao.getCalculatorsList(new String[] { "心血管" }).get(0);
		item.setCount("41");
		assertTrue(dao.updateCalculator(item));
		// updateCalculator stores the count plus one: 41 is saved as 42.
		assertEquals("42", dao.getCalculator(item.getId()).getCount());
		item.setCount("x");
		// A count that is not a number makes the update fail with false.
		assertFalse(dao.updateCalculator(item));

		// A null sign unsigns the calculator, so the signed list drops from 3 to 2.
		assertTrue(dao.setSigned(item.getId(), null));
		assertEquals(2, dao.getSignedCalculatorsList().size());
		assertTrue(dao.setStringWithColName(item.getId(), DaoUtil_W3.CAL_TABLE_16_CAL_TAG, "注"));
		assertEquals("注", dao.getCalculator(item.getId()).getTag());

		CalculatorItem copy = dao.getCalculator(item.getId());
		// Adding a calculator whose id already exists is refused.
		assertFalse(dao.addCalculator(copy));
		assertTrue(dao.deleteCalculator(item.getId()));
		assertEquals(2, dao.getCalculatorsList(null).size());
		// A deleted id gives back an empty item whose id is "", not null.
		assertEquals("", dao.getCalculator(item.getId()).getId());

		// The use count starts at 0 on a new database.
		assertEquals(0, dao.getUseCount());
		assertTrue(dao.setUseCount(5));
		assertEquals(5, dao.getUseCount());
		dao.closeDB();
		// After closeDB the list query returns null instead of throwing.
		assertNull(dao.getCalculatorsList(null));
	}

	@Test
	public void calculatorPageRunsWithItsScriptsAndTheBridgeStoresInputAndShowsResults() throws Exception {
		LocalCalculatorSubActivity list = category(5);
		Ui.tap((ListView) list.findViewById(R.id.listView4activityLocalCalculatorSub), 0);
		CalculatorActivity calculator = Ui.follow(list);
		// The opened calculator is published in a static field of CalculatorActivity.
		CalculatorItem item = CalculatorActivity.calculatorItem4CalculatorActivity;

		WebView web = (WebView) calculator.findViewById(R.id.webView4activityCalculator);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page is loaded with the placeholder replaced and both scripts inlined: formula
		// first, a newline, then the common script.
		assertFalse(page.contains(HttpUtil_W3.httpLocalreplaceStr));
		assertTrue(page.contains("<script>" + item.getJs_formula() + "\n" + item.getJs_common() + "</script>"));

		// The page's script reaches Java through the object registered under the name Android.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		Method input = bridge.getClass().getMethod("setTotalInfoString", String.class);
		// setAccessible lets the reflective call through whatever access the bridge's class has.
		input.setAccessible(true);
		input.invoke(bridge, "体重=70;身高=175");
		// Two submissions: afterwards the stored last input is the second one and the use count is
		// 2, one per call.
		input.invoke(bridge, "体重=80;身高=175");
		Ui.waitFor(() -> true);
		CalculatorItem stored = new DaoUtil_W3(main).getCalculator(item.getId());
		assertEquals("体重=80;身高=175", stored.getLastinput());
		assertEquals("2", stored.getCount());

		Method alert = bridge.getClass().getMethod("alertInfoString", String.class);
		alert.setAccessible(true);
		// alertInfoString shows the given result text in a dialog.
		alert.invoke(bridge, "BMI = 26.1 kg/m²");
		Ui.waitFor(() -> true);
		assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains("BMI = 26.1 kg/m²"));

		// The help button shows the calculator's help_info in a dialog.
		Ui.press(calculator, "帮助");
		assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains("BMI = 体重(kg) / 身高(m)²。"));
	}

	@Test
	public void tagClickStoresTheNoteAndSwitchesTheIcon() throws Exception {
		LocalCalculatorSubActivity list = category(0);
		Ui.tap((ListView) list.findViewById(R.id.listView4activityLocalCalculatorSub), 0);
		CalculatorActivity calculator = Ui.follow(list);
		ImageView tag = (ImageView) calculator.findViewById(R.id.tag4calculatorActivity);
		// Without a note the tag icon is nav_tag.
		assertEquals(R.drawable.nav_tag, shadowOf(tag.getBackground()).getCreatedFromResId());

		tag.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText4itemTag)).setText("先测两次血压");
		// Confirming a note stores it as the calculator's tag and switches to the clicked icon.
		Ui.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.icon_nav_tag_click, shadowOf(tag.getBackground()).getCreatedFromResId());
		String id = CalculatorActivity.calculatorItem4CalculatorActivity.getId();
		assertEquals("先测两次血压", new DaoUtil_W3(main).getCalculator(id).getTag());

		tag.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) dialog.findViewById(R.id.editText4itemTag);
		// Reopening the dialog shows the stored note.
		assertEquals("先测两次血压", text.getText().toString());
		text.setText("");
		Ui.press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Saving an empty note clears the tag and brings back the plain icon.
		assertEquals(R.drawable.nav_tag, shadowOf(tag.getBackground()).getCreatedFromResId());
		assertEquals("", new DaoUtil_W3(main).getCalculator(id).getTag());
	}

	@Test
	public void categoryListSignsUnsignsAndDeletesOnLongPress() throws Exception {
		LocalCalculatorSubActivity list = category(0);
		ListView rows = (ListView) list.findViewById(R.id.listView4activityLocalCalculatorSub);
		// Each row reads as the name, a bar, then the description.
		assertEquals("平均动脉压 | 由收缩压和舒张压计算平均动脉压。", Ui.rows(rows).get(0));
		ImageView sign = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.image4itemLocalCalculatorSub);
		// A signed calculator shows the icon_sign_ed icon.
		assertEquals(R.drawable.icon_sign_ed, shadowOf(sign.getBackground()).getCreatedFromResId());

		longPress(rows, 0);
		// For a signed calculator the first menu item unsigns it and the second deletes it.
		assertEquals("[取消常用, 删除]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The toast names the calculator, and the signed count drops to 2.
		assertEquals("\"平均动脉压\"从常用移除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new DaoUtil_W3(main).getSignedCalculatorsList().size());

		longPress(rows, 0);
		// Now unsigned, the first item signs it again, which brings the count back to 3.
		assertEquals("[加入常用, 删除]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(3, new DaoUtil_W3(main).getSignedCalculatorsList().size());

		longPress(rows, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("\"平均动脉压\"已删除", ShadowToast.getTextOfLatestToast());
		// Deleting the category's only calculator leaves its list empty.
		assertEquals(0, rows.getAdapter().getCount());
	}

	private static void longPress(ListView rows, int position) {
		// Calls the listener directly with no view and id 0, so the list's handler must work from
		// the position alone.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, 0);
	}

	@Test
	public void emptyCategoryHintsAtPlusWhichOpensTheOnlineList() throws Exception {
		LocalCalculatorSubActivity list = category(1);
		// The title is the category name followed by a fixed suffix.
		assertEquals("呼吸·本地计算器", Ui.texts(list.findViewById(R.id.title4activityLocalCalculatorSub)));
		// An empty category opens with a dialog that names it.
		assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains("\"呼吸\"下似乎还没有计算器"));
		Ui.press(list, "+");
		assertTrue(Ui.follow(list) instanceof OnlineCalculatorSubActivity);
		// The online list opens for the same category, passed through the static mParent.
		assertEquals("呼吸", OnlineCalculatorSubActivity.mParent);
	}
}
