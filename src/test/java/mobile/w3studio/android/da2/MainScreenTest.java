/*
 * Drives the launched app through the main screen: the start-up work, the three flow pages, both
 * searches, the menu and the exit path. The assertions fix the page order: the categories grid
 * shows first, the signed list is page 0 and the online list page 2. Tests act through the screens
 * and then read state back through DaoUtil_W3, HttpUtil_W3 and Robolectric's shadows.
 */
package mobile.w3studio.android.da2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.w3studio.viewflow.widget.ViewFlow;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import mobile.w3studio.android.da2.activity.AboutusActivity;
import mobile.w3studio.android.da2.activity.CalculatorActivity;
import mobile.w3studio.android.da2.activity.FeedbackActivity;
import mobile.w3studio.android.da2.activity.LocalCalculatorSubActivity;
import mobile.w3studio.android.da2.activity.MainActivity;
import mobile.w3studio.android.da2.activity.OnlineCalculatorSearchActivity;
import mobile.w3studio.android.da2.services.CheckVersionService;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3 and 5-8: the start and the main screen, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Activity main;
	/**
	 * The main screen's page flow, used by the swipe and switch tests.
	 */
	private ViewFlow flow;

	@Before
	public void start() throws Exception {
		Ui.server();
		main = Ui.launch();
		flow = (ViewFlow) main.findViewById(R.id.viewFlow4mainActivity);
	}

	@Test
	public void startFillsHeadersStartsTheServiceAndOpensPageOne() {
		assertTrue(main instanceof MainActivity);
		// Any request must carry, as headers, the phone details filled in at start-up.
		HttpUtil_W3.getStringFromURL(HttpUtil_W3.calculatorAddr + "/new", HttpUtil_W3.sendEncode, null, HttpUtil_W3.GET_METHOD);
		assertEquals(Build.DEVICE, Ui.server().lastHeaders.getFirst(HttpUtil_W3.defaultPhoneDevice));
		assertEquals(Build.BRAND, Ui.server().lastHeaders.getFirst(HttpUtil_W3.defaultPhoneBrand));
		assertEquals(Build.VERSION.RELEASE, Ui.server().lastHeaders.getFirst(HttpUtil_W3.defaultPhoneSystem));
		// The first service started is CheckVersionService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckVersionService.class.getName(), service.getComponent().getClassName());
		// Start-up lands on the categories grid.
		assertTrue(main.findViewById(R.id.gridView4viewLocalCalculator).isShown());
	}

	@Test
	public void signedPageOpensACalculatorAndRemovesOneAfterAsking() throws Exception {
		Ui.swipe(flow, false);
		ListView signed = (ListView) main.findViewById(R.id.listView4viewNormalCalculator);
		// All three bundled calculators are signed, listed in this order with name and
		// description.
		assertEquals("[体重指数 | 由体重和身高计算体重指数(BMI)。, 平均动脉压 | 由收缩压和舒张压计算平均动脉压。, 肌酐清除率 | Cockcroft-Gault 公式估算肌酐清除率。]",
				Ui.rows(signed).toString());

		Ui.tap(signed, 1);
		CalculatorActivity calculator = Ui.follow(main);
		// Tapping row 1 opens that calculator with its name as the title.
		assertEquals("平均动脉压", ((android.widget.TextView) calculator.findViewById(R.id.title4activityCalculator)).getText());

		signed.getOnItemLongClickListener().onItemLongClick(signed, null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Ui.text(ask).contains("\"体重指数\"将从常用列表删除"));
		// Declining keeps the row.
		Ui.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, signed.getAdapter().getCount());
		signed.getOnItemLongClickListener().onItemLongClick(signed, null, 0, 0);
		Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming removes it from the list and from the database.
		assertEquals(2, signed.getAdapter().getCount());
		assertEquals(2, new DaoUtil_W3(main).getSignedCalculatorsList().size());
	}

	@Test
	public void categoriesPageShowsImagesAndOpensACategory() throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridView4viewLocalCalculator);
		// Six categories; cell 2 shows its name and the image cal_3_bigimage, whose number counts
		// from 1.
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("肾脏", Ui.texts(cell));
		assertEquals(R.drawable.cal_3_bigimage,
				shadowOf(cell.findViewById(R.id.imageView4localViewItem).getBackground()).getCreatedFromResId());

		Ui.tap(grid, 2);
		LocalCalculatorSubActivity category = Ui.follow(main);
		assertEquals("肾脏", LocalCalculatorSubActivity.mParent);
		// The category, passed through the static mParent, holds one calculator.
		assertEquals(1, ((ListView) category.findViewById(R.id.listView4activityLocalCalculatorSub)).getAdapter().getCount());
	}

	@Test
	public void wizardHintsHideOncePagesZeroAndTwoWereVisited() {
		View first = main.findViewById(R.id.firstWizard4viewLocalCalculator);
		View left = main.findViewById(R.id.leftWizard4viewLocalCalculator);
		View right = main.findViewById(R.id.rightWizard4viewLocalCalculator);
		// Both arrow hints show on the start page.
		assertTrue(left.isShown() && right.isShown());

		Ui.swipe(flow, false);
		Ui.swipe(flow, true);
		// Once page 0 has been shown the left hint is gone while the right one stays.
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		Ui.swipe(flow, true);
		Ui.swipe(flow, false);
		// Once page 2 has been shown too, the first-run hint goes as well.
		assertEquals(View.GONE, first.getVisibility());
	}

	@Test
	public void viewFlowStaysWithinItsPagesAndReportsEachChange() {
		final List<Integer> switched = new ArrayList<Integer>();
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				assertTrue(view.isShown());
				switched.add(position);
			}
		});
		Ui.swipe(flow, false);
		Ui.swipe(flow, false);
		flow.setSelection(2);
		Ui.swipe(flow, true);
		flow.setSelection(7);
		// Expected reports: 0 once, then 2 twice. setSelection reports even when the page stays
		// the same, setSelection(7) is clamped to the last page 2, and a swipe past either end
		// reports nothing.
		assertEquals("[0, 2, 2]", switched.toString());
		// The flow ends on page 2, the online list.
		assertTrue(main.findViewById(R.id.listView4viewOnlineCalculator).isShown());
	}

	@Test
	public void localSearchOpensTheNamedCalculatorOrSaysWhy() throws Exception {
		search("本地搜索", "");
		// An empty query is stopped with a toast.
		assertEquals("您还没有输入呢", ShadowToast.getTextOfLatestToast());

		search("本地搜索", "不存在的计算器");
		// An unknown name gets a dialog instead.
		assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains("您所查找的计算器不存在"));

		search("本地搜索", "肌酐清除率 ");
		Ui.follow(main);
		// The trailing space is ignored and the named calculator opens.
		assertEquals("肌酐清除率", CalculatorActivity.calculatorItem4CalculatorActivity.getName());
	}

	@Test
	public void onlineSearchOpensTheSearchScreenForTheKeyword() throws Exception {
		search("在线搜索", "");
		// The online search has its own empty-input toast.
		assertEquals("您还没输入呢", ShadowToast.getTextOfLatestToast());
		search("在线搜索", " 体 ");
		OnlineCalculatorSearchActivity results = Ui.follow(main);
		// Surrounding spaces are stripped from the keyword handed to the search screen.
		assertEquals("体", OnlineCalculatorSearchActivity.mParent);
		assertNotNull(results);
	}

	/** Presses a title bar search button, types text and confirms. */
	private void search(String button, String text) throws Exception {
		// Remembered so the dialog this button opens can be told apart from any earlier one.
		Dialog before = ShadowDialog.getLatestDialog();
		Ui.press(main, button);
		Dialog dialog = Ui.nextDialog(before);
		AutoCompleteTextView input = (AutoCompleteTextView) dialog.findViewById(R.id.editText4itemSearch);
		input.setText(text);
		// The neutral button is the dialog's confirm action.
		Ui.press(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

	@Test
	public void menuKeyTogglesThePopupWhoseItemsOpenTheirScreens() throws Exception {
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The menu key opens the popup.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.itemAboutUs4menu).performClick();
		assertTrue(Ui.follow(main) instanceof AboutusActivity);
		popup.getContentView().findViewById(R.id.itemFeedback4menu).performClick();
		assertTrue(Ui.follow(main) instanceof FeedbackActivity);

		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// A second menu key closes it.
		assertFalse(popup.isShowing());
	}

	@Test
	public void backAsksThenClosesTheDatabaseStopsTheServiceAndExits() throws Exception {
		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(Ui.text(ask).contains("您要退出 \"医生助手\" 吗？"));
		Ui.press(ask, DialogInterface.BUTTON_NEGATIVE);
		// Declining the exit prompt leaves the activity running.
		assertFalse(main.isFinishing());

		main.onBackPressed();
		final int[] exit = { -1 };
		SecurityManager before = System.getSecurityManager();
		// Catches the process exit: checkExit records the status and throws so the test JVM keeps
		// running, while checkPermission allows everything else, including putting the old manager
		// back.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The neutral button confirms the exit; the SecurityException from checkExit is
			// expected.
			Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		// Before exiting, the activity finishes, stops CheckVersionService and closes its
		// database.
		assertTrue(main.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(CheckVersionService.class.getName(), stopped.getComponent().getClassName());
		// The private field dao is read by reflection; a closed DaoUtil_W3 answers the list query
		// with null.
		java.lang.reflect.Field dao = MainActivity.class.getDeclaredField("dao");
		dao.setAccessible(true);
		assertNull(((DaoUtil_W3) dao.get(main)).getSignedCalculatorsList());
	}
}
