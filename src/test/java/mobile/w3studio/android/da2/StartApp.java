/*
 * Runs the app from launch and prints what it shows, with no assertions; it fails only when a step
 * throws or a wait times out. The splash's service is run before anything is printed, so the
 * server's use count and registered keys include it. Then each page of the main screen's ViewFlow
 * is reached by swiping, and its rows are printed.
 */
package mobile.w3studio.android.da2;

import android.app.Activity;
import android.app.Service;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.w3studio.viewflow.widget.ViewFlow;

import mobile.w3studio.android.da2.adapter.OnlineCalculatorAdapter;
import mobile.w3studio.android.da2.util.DaoUtil_W3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.CalculatorServer;

/**
 * Starts the app as Android would (README): the server stand-in, then the launcher intent under
 * Robolectric. After the splash it runs the service the splash started, as Android would, and
 * prints what the server stand-in saw; then it swipes through the main screen's pages and prints
 * their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		CalculatorServer server = Ui.server();
		Activity main = Ui.launch();
		// The splash only queued the service; runStartedService runs it. The DAO flag is set when
		// the check is done, so the printed counts are taken after it.
		Class<? extends Service> service = Ui.runStartedService();
		final DaoUtil_W3 dao = new DaoUtil_W3(main);
		Ui.waitFor(() -> dao.isCheckedVersion());
		System.out.println("== " + service.getSimpleName() + ": use count " + server.useCount
				+ ", registered keys " + server.registeredKeys);
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewFlow4mainActivity);
		print("page 1, local categories", (GridView) main.findViewById(R.id.gridView4viewLocalCalculator));
		// The main screen opens on page 1, so the code swipes back once for page 0, then forward
		// twice for page 2, whose list loads in the background.
		Ui.swipe(flow, false);
		print("page 0, signed calculators", (ListView) main.findViewById(R.id.listView4viewNormalCalculator));
		Ui.swipe(flow, true);
		Ui.swipe(flow, true);
		final ListView online = (ListView) main.findViewById(R.id.listView4viewOnlineCalculator);
		final OnlineCalculatorAdapter adapter = (OnlineCalculatorAdapter) online.getAdapter();
		Ui.waitFor(() -> adapter.getNewCalculators().size() > 0);
		print("page 2, online (new calculators, then categories)", online);
	}

	/**
	 * Each row is printed as Ui.rows builds it: its visible texts joined with " | ".
	 */
	private static void print(String title, AdapterView<?> list) {
		System.out.println("== " + title);
		for (String row : Ui.rows(list)) {
			System.out.println("   " + row);
		}
	}
}
