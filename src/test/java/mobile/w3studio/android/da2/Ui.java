/*
 * Static helpers that open screens from the intents the app itself starts, press and swipe like a
 * user, and read back the texts that views show. Every helper that causes UI work idles the main
 * looper afterwards, so listeners, posted runnables and task results delivered to the main thread
 * have run before the caller asserts. Replies from the network arrive on other threads, so waitFor
 * polls in real time while idling the looper, instead of idling once.
 */
package mobile.w3studio.android.da2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobile.w3studio.android.da2.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.CalculatorServer;

/** Drives the app as a user would: from the launcher, through the screens it opens. */
public final class Ui {

	/**
	 * Returns the one running CalculatorServer, starting it on the first call; a start failure,
	 * such as a taken port, becomes an unchecked IllegalStateException.
	 */
	public static CalculatorServer server() {
		try {
			return CalculatorServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the manifest's launcher intent, lets the splash pass and returns the main screen. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity welcome = start(intent);
		// idleFor advances the looper clock by SPLASH_TIME, so the splash's delayed start of the
		// next screen runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeActivity.SPLASH_TIME));
		return follow(welcome);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name its component explicitly; an implicit intent has no component to
		// load the class from.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that from has just started. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be followed only once; a later call gets the next intent, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(next);
	}

	/** Runs the service the app last started, from its intent, as Android would; returns its class. */
	@SuppressWarnings("unchecked")
	public static Class<? extends Service> runStartedService() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
		// create() then startCommand(flags 0, startId 1) hands the intent to onStartCommand, as
		// Android would. If no service was started, started is null and the call throws.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
		return type;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time. The looper is idled before each check so that work
		// queued on the main thread is delivered, and the 20 ms sleep leaves background threads
		// time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until a dialog other than before shows and returns it. */
	public static Dialog nextDialog(Dialog before) {
		// With before null, any dialog that is showing qualifies.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a dialog shows, buttons included. */
	public static String text(Dialog dialog) {
		// The decor view holds the title, the message and the buttons, so all of them are
		// collected.
		return texts(dialog.getWindow().getDecorView());
	}

	/** Presses one of an alert dialog's buttons (DialogInterface.BUTTON_...). */
	public static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// getButton gives null for a which the dialog has no button for, so the click throws; the
		// idle lets the click's consequences run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the view of the activity that shows text, as a user taps a button. */
	public static void press(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		// The matching text is often a TextView inside a clickable layout, so the click goes to
		// the nearest ancestor with a listener. If none has one, the topmost view is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// The search is depth-first and the first match wins; contentEquals also compares styled
		// CharSequences.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All the texts a view shows, in order, joined with " | ". */
	public static String texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return String.join(" | ", out);
	}

	private static void collect(View view, List<String> out) {
		// Only TextViews that are VISIBLE themselves and non-empty count; an ancestor's visibility
		// is not checked. Buttons and EditTexts are TextViews, so their texts are included.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The texts of each row of a list or grid, as its adapter builds the row views. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh view for every row, so rows that are
			// off screen are included too.
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** A sideways swipe across the view: toNext swipes to the left, showing the next page. */
	public static void swipe(View view, boolean toNext) {
		// The swipe moves 280 px horizontally at a fixed y of 100, in three events over 100 ms;
		// 300 to 20 moves left, towards the next page.
		float from = toNext ? 300 : 20, to = toNext ? 20 : 300;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row position of a list as a user would. */
	public static void tap(AdapterView<?> list, int position) {
		// The view passed is a freshly built row rather than the child on screen, and the id is
		// always 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Ui() {
	}
}
