/*
 * Drives the app's online screens under Robolectric against the local CalculatorServer: the main
 * screen's online page, category lists, search, calculator detail and download, feedback, the
 * about screen's update check, and the two services. Before each test, start() gets the single
 * running server and launches the app to its main screen. CalculatorServer.start reuses the
 * running server, so its counters and registered keys carry over between tests. Tests cause
 * failures by pointing HttpUtil_W3's static address fields elsewhere or by changing
 * server.versionCode, and restore() undoes both after each test. Where a failure must arrive after
 * the user leaves, AsyncTasks go to a PausedExecutorService, so they run only when the test calls
 * runAll.
 */
package mobile.w3studio.android.da2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.w3studio.viewflow.widget.ViewFlow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import mobile.w3studio.android.da2.activity.AboutusActivity;
import mobile.w3studio.android.da2.activity.CalculatorActivity;
import mobile.w3studio.android.da2.activity.FeedbackActivity;
import mobile.w3studio.android.da2.activity.MainActivity;
import mobile.w3studio.android.da2.activity.OnlineCalculatorSearchActivity;
import mobile.w3studio.android.da2.activity.OnlineCalculatorSubActivity;
import mobile.w3studio.android.da2.activity.OnlineCalculatorSubDetailActivity;
import mobile.w3studio.android.da2.adapter.OnlineCalculatorAdapter;
import mobile.w3studio.android.da2.services.CheckVersionService;
import mobile.w3studio.android.da2.services.UpdateService;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.CalculatorServer;

/** Jobs 4 and 12-18: every online job, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * These are read when the class loads, before any test changes the static fields, so restore()
	 * can put the addresses back.
	 */
	private static final String CALCULATOR_ADDR = HttpUtil_W3.calculatorAddr;
	private static final String SEARCH_ADDR = HttpUtil_W3.searchAddr;
	private static final String FEEDBACK_ADDR = HttpUtil_W3.feedbackAddr;
	private static final String UPDATE_ADDR = HttpUtil_W3.updateAddr;
	/** An address where nothing answers. */
	private static final String NOWHERE = "http://127.0.0.1:1/x";
	private CalculatorServer server;
	private Activity main;
	private ViewFlow flow;

	@Before
	public void start() throws Exception {
		server = Ui.server();
		main = Ui.launch();
		flow = (ViewFlow) main.findViewById(R.id.viewFlow4mainActivity);
	}

	@After
	public void restore() {
		HttpUtil_W3.calculatorAddr = CALCULATOR_ADDR;
		HttpUtil_W3.searchAddr = SEARCH_ADDR;
		HttpUtil_W3.feedbackAddr = FEEDBACK_ADDR;
		HttpUtil_W3.updateAddr = UPDATE_ADDR;
		// 3 is the version under which the about screen offers an update and getNewestVersionInfo
		// gives UPDATE_NEED_ED; the tests that set 2 rely on this reset.
		server.versionCode = 3;
	}

	/**
	 * The user leaves the screen while its task is still out; when the task then fails, nothing more
	 * shows: the screen's window is going.
	 */
	private static void leaveWhileTheTaskRuns(Activity screen, PausedExecutorService tasks) {
		// Precondition: tasks was installed with ShadowPausedAsyncTask.overrideExecutor before the
		// screen started, so its request is queued but not run, and the latest dialog is its
		// progress dialog. Pressing back first and only then running the task makes the failure
		// arrive while the screen is finishing. The assertSame shows that no new dialog, such as a
		// failure alert, was opened.
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.onBackPressed();
		tasks.runAll();
		Ui.waitFor(() -> !progress.isShowing());
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	/** Swipes to page 2 and waits for its new calculators. */
	private ListView onlinePage() {
		// The main screen opens on page 1, so one swipe to the next page shows page 2. Its list
		// loads on a background task, which is why the code waits on the adapter's new
		// calculators.
		Ui.swipe(flow, true);
		ListView online = (ListView) main.findViewById(R.id.listView4viewOnlineCalculator);
		final OnlineCalculatorAdapter adapter = (OnlineCalculatorAdapter) online.getAdapter();
		Ui.waitFor(() -> adapter.getNewCalculators().size() > 0);
		return online;
	}

	@Test
	public void onlinePageListsNewCalculatorsAboveCategoriesAndOpensThem() throws Exception {
		ListView online = onlinePage();
		// Rows 0 and 1 are the calculators marked new, and the categories start at row 2. So
		// tapping row 1 opens the detail of the second new calculator, and tapping row 3 opens the
		// category 呼吸.
		assertEquals("[体表面积 | Mosteller 公式计算体表面积。, 阴离子间隙 | 由钠、氯和碳酸氢根计算阴离子间隙。, 心血管, 呼吸, 肾脏, 内分泌, 消化, 综合]",
				Ui.rows(online).toString());
		Ui.tap(online, 1);
		assertTrue(Ui.follow(main) instanceof OnlineCalculatorSubDetailActivity);
		// The detail screen's target is held in static fields of the activity class; the test
		// checks what the tap left in them. isDownloaded false means the calculator is not yet in
		// the local database.
		assertEquals("内分泌", OnlineCalculatorSubDetailActivity.mParent);
		assertEquals("4", OnlineCalculatorSubDetailActivity.mId);
		assertFalse(OnlineCalculatorSubDetailActivity.isDownloaded);
		Ui.tap(online, 3);
		assertTrue(Ui.follow(main) instanceof OnlineCalculatorSubActivity);
		assertEquals("呼吸", OnlineCalculatorSubActivity.mParent);
	}

	@Test
	public void onlinePageSaysWhenTheServerFailsOrThereIsNoNetwork() {
		// Port 1 on the loopback address has nothing listening, so the request cannot connect.
		HttpUtil_W3.calculatorAddr = "http://127.0.0.1:1/calculator";
		Ui.swipe(flow, true);
		Ui.waitFor(() -> Ui.text(ShadowDialog.getLatestDialog()).contains("获取最新计算器列表失败了"));
		// a reply that is not JSON fails too
		final Dialog failed = ShadowDialog.getLatestDialog();
		HttpUtil_W3.calculatorAddr = HttpUtil_W3.regAddr;
		Ui.swipe(flow, false);
		Ui.swipe(flow, true);
		// The same message shows both times, so the wait also requires a dialog other than the
		// first one. Swiping away and back makes the page load again.
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != failed
				&& Ui.text(ShadowDialog.getLatestDialog()).contains("获取最新计算器列表失败了"));
		HttpUtil_W3.calculatorAddr = CALCULATOR_ADDR;
		Ui.swipe(flow, false);
		onlinePage();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app checks connectivity and shows a toast instead of sending
		// the request.
		shadowOf(cm).setActiveNetworkInfo(null);
		Ui.swipe(flow, false);
		Ui.swipe(flow, true);
		assertEquals("您似乎未连接到网络...", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the online list of a category from page 2 and waits for its rows. */
	private ListView category(ListView online, int position) throws Exception {
		// position counts from the top of page 2, new calculators included; with two new ones,
		// position 2 is the first category.
		Ui.tap(online, position);
		OnlineCalculatorSubActivity sub = Ui.follow(main);
		final ListView rows = (ListView) sub.findViewById(R.id.listView4activityOnlineCalculatorSub);
		Ui.waitFor(() -> rows.getAdapter().getCount() > 0);
		return rows;
	}

	private static int downloadIcon(ListView rows, int position) {
		// This builds a fresh row from the adapter, not the row on screen. The resource its image
		// background was created from tells icon_download_ed (already stored) from
		// icon_download_un.
		View row = rows.getAdapter().getView(position, null, rows);
		return shadowOf(row.findViewById(R.id.image4itemOnlineCalculatorSub).getBackground()).getCreatedFromResId();
	}

	@Test
	public void categoryListShowsTheServersCalculatorsWithDownloadedOnesMarked() throws Exception {
		ListView online = onlinePage();
		// This category holds one calculator, so the server sends calculatorItem as a single
		// object rather than an array, and the list must read that form too.
		ListView single = category(online, 2);
		assertEquals("[平均动脉压 | 由收缩压和舒张压计算平均动脉压。]", Ui.rows(single).toString());
		assertEquals(R.drawable.icon_download_ed, downloadIcon(single, 0));

		// Position 7 is the last category, with two calculators: the first is already in the local
		// database, the second is not.
		ListView two = category(online, 7);
		assertEquals("[体重指数 | 由体重和身高计算体重指数(BMI)。, 体表面积 | Mosteller 公式计算体表面积。]", Ui.rows(two).toString());
		assertEquals(R.drawable.icon_download_ed, downloadIcon(two, 0));
		assertEquals(R.drawable.icon_download_un, downloadIcon(two, 1));
	}

	@Test
	public void searchListsTheMatchesWithDownloadedOnesMarked() throws Exception {
		// The search screen reads its term from this static field; names containing it match,
		// which here gives two.
		OnlineCalculatorSearchActivity.mParent = "体";
		OnlineCalculatorSearchActivity search = Ui.start(new Intent(main, OnlineCalculatorSearchActivity.class));
		final ListView rows = (ListView) search.findViewById(R.id.listView4activityOnlineCalculatorSearch);
		Ui.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("在线搜索：体", Ui.texts(search.findViewById(R.id.title4activityOnlineCalculatorSearch)));
		assertEquals("[体重指数 | 由体重和身高计算体重指数(BMI)。, 体表面积 | Mosteller 公式计算体表面积。]", Ui.rows(rows).toString());
		assertEquals(R.drawable.icon_download_ed, downloadIcon(rows, 0));
		assertEquals(R.drawable.icon_download_un, downloadIcon(rows, 1));
		Ui.tap(rows, 1);
		assertTrue(Ui.follow(search) instanceof OnlineCalculatorSubDetailActivity);
		assertEquals("3", OnlineCalculatorSubDetailActivity.mId);

		// No name matches, so the server answers "null". The wait is for the progress dialog to
		// close, after which the list must be empty.
		OnlineCalculatorSearchActivity.mParent = "没有这个";
		OnlineCalculatorSearchActivity none = Ui.start(new Intent(main, OnlineCalculatorSearchActivity.class));
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) none.findViewById(R.id.listView4activityOnlineCalculatorSearch)).getAdapter().getCount());

		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		HttpUtil_W3.searchAddr = NOWHERE;
		leaveWhileTheTaskRuns(Ui.start(new Intent(main, OnlineCalculatorSearchActivity.class)), tasks);
	}

	@Test
	public void detailShowsTheCalculatorDownloadsItAndOpensIt() throws Exception {
		ListView online = onlinePage();
		Ui.tap(online, 0);
		final OnlineCalculatorSubDetailActivity detail = Ui.follow(main);
		// The bottom area shows once the detail has loaded, so the test uses it as the signal to
		// go on.
		Ui.waitFor(() -> detail.findViewById(R.id.bottomBlank4activityOnlineCalculatorSubDetail).isShown());
		assertEquals("体表面积 | (综合) | Mosteller 公式计算体表面积。", Ui.texts(detail.findViewById(R.id.topBlank4activityOnlineCalculatorSubDetail)));
		assertEquals("BSA = √(身高(cm) × 体重(kg) / 3600)，单位 m²。", Ui.texts(detail.findViewById(R.id.helpinfo4activityOnlineCalculatorSubDetail)));
		assertTrue(detail.findViewById(R.id.imageRightTopBlank4activityOnlineCalculatorSubDetail).isShown());

		Dialog before = ShadowDialog.getLatestDialog();
		// The server sends html, js_common and js_formula encoded with CodeUtil_W3.EncodeString.
		// The formula appearing in the WebView below shows that the app decoded and stored them.
		Ui.press(detail, "下载");
		Ui.waitFor(() -> Ui.text(ShadowDialog.getLatestDialog()).contains("下载成功"));
		assertTrue(OnlineCalculatorSubDetailActivity.isDownloaded);
		Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		CalculatorActivity calculator = Ui.follow(detail);
		assertEquals("体表面积", CalculatorActivity.calculatorItem4CalculatorActivity.getName());
		assertTrue(shadowOf((android.webkit.WebView) calculator.findViewById(R.id.webView4activityCalculator))
				.getLastLoadDataWithBaseURL().data.contains("Math.sqrt(h*w/3600)"));
		// getCalculatorsList(null) counts every stored calculator; this download brings the count
		// to 4.
		assertEquals(4, new DaoUtil_W3(main).getCalculatorsList(null).size());

		// A second download of the same calculator is answered with a new dialog instead of a
		// request.
		Ui.press(detail, "下载");
		assertTrue(Ui.text(ShadowDialog.getLatestDialog()).contains("您已下载过当前计算器"));
		assertTrue(before != ShadowDialog.getLatestDialog());

		Ui.press(detail, "首页");
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Only the CLEAR_TOP bit is checked, so other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// online still belongs to the main screen, which stays alive under the screens opened
		// since. Row 0 of the last category is already downloaded.
		ListView two = category(online, 7);
		Ui.tap(two, 0);
		final OnlineCalculatorSubDetailActivity bundled = Ui.follow((Activity) two.getContext());
		Ui.waitFor(() -> bundled.findViewById(R.id.bottomBlank4activityOnlineCalculatorSubDetail).isShown());
		// For a calculator that is already stored, the positive button of the download dialog
		// still opens it. Its title and the formula in the WebView come from the stored item.
		Ui.press(bundled, "下载");
		Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		calculator = Ui.follow(bundled);
		assertEquals("体重指数", Ui.texts(calculator.findViewById(R.id.title4activityCalculator)));
		assertTrue(shadowOf((android.webkit.WebView) calculator.findViewById(R.id.webView4activityCalculator))
				.getLastLoadDataWithBaseURL().data.contains(CalculatorActivity.calculatorItem4CalculatorActivity.getJs_formula()));
	}

	/** Opens the menu item that shows text. */
	private <T extends Activity> T menu(int item) throws Exception {
		// item is a view id inside the popup's content. The menu key makes the main screen open a
		// PopupWindow, which the application shadow reports as its latest. Clicking the item
		// starts the screen that follow() then builds.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		return Ui.follow(main);
	}

	@Test
	public void feedbackIsPostedAndRecordedOrAskedFor() throws Exception {
		FeedbackActivity feedback = menu(R.id.itemFeedback4menu);
		Ui.press(feedback, "提交");
		// An empty content is refused with a toast, before any request is sent.
		assertEquals("您还没填意见呢", ShadowToast.getTextOfLatestToast());

		// nanoTime makes the text unique, because the server only appends to its file and lines
		// from earlier runs stay there. The & checks that the form is URL-encoded, because the
		// server splits the body on & before decoding it.
		String content = "希望增加儿科计算器 & 单位换算 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.content4feedbackActivity)).setText(content);
		((EditText) feedback.findViewById(R.id.email4feedbackActivity)).setText("doc@example.org");
		Ui.press(feedback, "提交");
		Ui.waitFor(() -> Ui.text(ShadowDialog.getLatestDialog()).contains("反馈成功"));
		// The path is relative to the working directory and must match feedbackFile in
		// server.properties.
		String recorded = new String(Files.readAllBytes(Paths.get("target/stub-feedback.txt")), "UTF-8");
		assertTrue(recorded.contains(content + "\tdoc@example.org\n"));
		Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The success dialog's positive button closes the screen.
		assertTrue(feedback.isFinishing());

		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		HttpUtil_W3.feedbackAddr = NOWHERE;
		FeedbackActivity again = menu(R.id.itemFeedback4menu);
		((EditText) again.findViewById(R.id.content4feedbackActivity)).setText(content);
		Ui.press(again, "提交");
		leaveWhileTheTaskRuns(again, tasks);
	}

	@Test
	public void aboutShowsTheVersionOpensWeiboAndChecksForUpdates() throws Exception {
		AboutusActivity about = menu(R.id.itemAboutUs4menu);
		assertEquals("1.1", Ui.texts(about.findViewById(R.id.version4aboutusActivity)));
		Ui.press(about, "官方微博");
		Intent weibo = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals(HttpUtil_W3.sinaUrl, weibo.getDataString());

		// With 2 the app reports it is up to date, and with 3 it offers the update, as the two
		// dialogs show.
		server.versionCode = 2;
		Ui.press(about, "检查更新");
		Ui.waitFor(() -> Ui.text(ShadowDialog.getLatestDialog()).contains("当前已是最新版本！"));

		server.versionCode = 3;
		Ui.press(about, "检查更新");
		Ui.waitFor(() -> Ui.text(ShadowDialog.getLatestDialog()).contains("检查到更新，是否立即更新？"));
		Ui.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Started services queue up in the application shadow. The first is the
		// CheckVersionService the splash started at launch, which no step here ran; only after it
		// comes the UpdateService that the positive button started.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckVersionService.class.getName(), service.getComponent().getClassName());
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void updateServiceDownloadsThePackageAndRefusesItsSignature() {
		int downloads = server.packageDownloads;
		// Only create() runs and the download still happens, so the service starts its work from
		// onCreate.
		Robolectric.buildService(UpdateService.class, new Intent(Intent.ACTION_SYNC)).create();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Ui.waitFor(() -> !UpdateService.serviceRunning);
		// The download runs on another thread; notification 8 ends with the warning icon once the
		// package is refused.
		Ui.waitFor(() -> shadowOf(nm).getNotification(8) != null
				&& shadowOf(nm).getNotification(8).icon == android.R.drawable.stat_sys_warning);
		// The server's counter spans all tests, so the check is for exactly one more request than
		// before.
		assertEquals(downloads + 1, server.packageDownloads);
		Notification error = shadowOf(nm).getNotification(8);
		assertTrue(error.contentView.getLayoutId() == R.layout.notification);
		// No .apk may remain in external storage; listFiles gives null when the directory can't be
		// listed, and that counts as none.
		File[] left = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".apk"));
		assertEquals(0, left == null ? 0 : left.length);

		// no package address: the service stops at once
		HttpUtil_W3.updateAddr = HttpUtil_W3.regAddr;
		// Under regAddr the server answers "fail" to the download address, so getAPKDownloadUrl
		// gives null, as the last test shows, and the service stops itself inside create().
		UpdateService none = Robolectric.buildService(UpdateService.class, new Intent(Intent.ACTION_SYNC)).create().get();
		assertFalse(UpdateService.serviceRunning);
		assertTrue(shadowOf(none).isStoppedBySelf());
	}

	@Test
	public void checkVersionServiceCountsTheUseAndRegistersOnce() throws Exception {
		int uses = server.useCount;
		assertEquals(CheckVersionService.class, Ui.runStartedService());
		final DaoUtil_W3 dao = new DaoUtil_W3(main);
		Ui.waitFor(() -> dao.isCheckedVersion());
		assertTrue(server.registeredKeys.contains(HttpUtil_W3.userid_entity));
		// useCount is compared with the snapshot because the server keeps counting across tests;
		// +1 is the use this launch reported.
		assertEquals(uses + 1, server.useCount);
	}

	@Test
	public void versionCheckAndPackageAddressFollowTheServersReplies() {
		// These are called directly, outside any AsyncTask, so each request runs on the test
		// thread.
		assertEquals(HttpUtil_W3.UPDATE_NEED_ED, HttpUtil_W3.getNewestVersionInfo(main));
		server.versionCode = 2;
		assertEquals(HttpUtil_W3.UPDATE_NEED_UN, HttpUtil_W3.getNewestVersionInfo(main));
		// The server answers "success:" followed by its packagePath, and the app is expected to
		// put baseAddr in front of it.
		assertEquals(HttpUtil_W3.baseAddr + "/download/da2-update.apk", HttpUtil_W3.getAPKDownloadUrl());
		String update = HttpUtil_W3.updateAddr;
		// an address the server answers "fail" at
		HttpUtil_W3.updateAddr = HttpUtil_W3.regAddr;
		try {
			// A "fail" reply gives UPDATE_FAIL and no package address.
			assertEquals(HttpUtil_W3.UPDATE_FAIL, HttpUtil_W3.getNewestVersionInfo(main));
			assertNull(HttpUtil_W3.getAPKDownloadUrl());
		} finally {
			HttpUtil_W3.updateAddr = update;
		}
	}
}
