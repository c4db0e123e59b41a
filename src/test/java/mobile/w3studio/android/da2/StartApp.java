package mobile.w3studio.android.da2;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.w3studio.viewflow.widget.ViewFlow;

import mobile.w3studio.android.da2.adapter.OnlineCalculatorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (README): the server stand-in, then the launcher intent under
 * Robolectric; after the splash it swipes through the main screen's pages and prints their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Ui.server();
		Activity main = Ui.launch();
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewFlow4mainActivity);
		print("page 1, local categories", (GridView) main.findViewById(R.id.gridView4viewLocalCalculator));
		Ui.swipe(flow, false);
		print("page 0, signed calculators", (ListView) main.findViewById(R.id.listView4viewNormalCalculator));
		Ui.swipe(flow, true);
		Ui.swipe(flow, true);
		final ListView online = (ListView) main.findViewById(R.id.listView4viewOnlineCalculator);
		final OnlineCalculatorAdapter adapter = (OnlineCalculatorAdapter) online.getAdapter();
		Ui.waitFor(() -> adapter.getNewCalculators().size() > 0);
		print("page 2, online (new calculators, then categories)", online);
	}

	private static void print(String title, AdapterView<?> list) {
		System.out.println("== " + title);
		for (String row : Ui.rows(list)) {
			System.out.println("   " + row);
		}
	}
}
