/*
 * Inflates every layout and checks that each id its source file declares with @+id is found by
 * findViewById on the inflated tree, plus one dimension lookup.
 */
package mobile.w3studio.android.da2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The build's resources: every layout inflates, its views found at R.java's numbers. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesWithItsIdsAtRsNumbers() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		for (Field layout : R.layout.class.getFields()) {
			// Inflated with no parent, so the root's layout params are dropped but every child
			// view is still built.
			View root = LayoutInflater.from(activity).inflate(layout.getInt(null), null);
			// Reads the layout source from the project tree, so the test must run from the module
			// root.
			String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout/" + layout.getName() + ".xml")), "UTF-8");
			// Only declarations of the form @+id/name are collected; plain @id references are not.
			Matcher id = Pattern.compile("@\\+id/(\\w+)").matcher(xml);
			while (id.find()) {
				int number = R.id.class.getField(id.group(1)).getInt(null);
				assertNotNull(layout.getName() + " " + id.group(1), root.findViewById(number));
			}
		}
		assertTrue(activity.getResources().getDimensionPixelSize(R.dimen.menu_height) > 0);
	}
}
