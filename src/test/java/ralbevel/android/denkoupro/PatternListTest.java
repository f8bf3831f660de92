/*
 * Checks that PatternList shows each stored pattern's frame count from its file size and DISP_X,
 * and that tapping a row saves the choice and returns RESULT_OK, the result
 * DenkouPro.onActivityResult reloads on.
 */
package ralbevel.android.denkoupro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternListTest {

	@Test
	public void rowsShowFrameCountsAndATapSelectsThePattern() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences(PatternList.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt("DISP_X", 4).commit();
		// 4 columns * 3 planes * 2 bytes = 24 bytes a frame: two frames and part of a third
		FileOutputStream out = context.openFileOutput("pattern2.bin", Context.MODE_PRIVATE);
		out.write(new byte[24*2 + 10]);
		out.close();

		PatternList list = Robolectric.buildActivity(PatternList.class).setup().get();
		ListView view = (ListView)list.findViewById(R.id.ListView01);
		TextView data = (TextView)view.getAdapter().getView(2, null, view).findViewById(R.id.data);
		assertEquals("2 frame", data.getText().toString());
		data = (TextView)view.getAdapter().getView(0, null, view).findViewById(R.id.data);
		// Position 0 has no file, so its row shows no count.
		assertEquals("", data.getText().toString());

		// Tapping position 5 stores POSITION 5 and finishes, even though no file exists for it.
		view.performItemClick(null, 5, 5);
		assertEquals(5, prefs.getInt("POSITION", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}
}
