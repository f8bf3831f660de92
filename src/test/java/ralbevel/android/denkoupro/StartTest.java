/*
 * Tests the launch screen. On first launch it shows the mode choice with radio1 checked, clears
 * STARTFLAG, and on Button01 saves the chosen MODE and starts DenkouPro for a result. Once
 * STARTFLAG is false it opens the board at once and finishes when the board returns.
 */
package ralbevel.android.denkoupro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Start.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void firstLaunchShowsModesAndStartsTheBoardInTheChosenMode() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertTrue(((RadioButton)start.findViewById(R.id.radio1)).isChecked());
		// The default true would show up if the flag had not been stored as false.
		assertFalse(prefs().getBoolean("STARTFLAG", true));

		start.findViewById(R.id.radio2).performClick();
		start.findViewById(R.id.Button01).performClick();
		// radio2 maps to MODE 2, the Bluetooth control mode DenkouPro reads.
		assertEquals(2, prefs().getInt("MODE", 0));
		Intent next = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(DenkouPro.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensTheBoardAtOnceAndEndsWithIt() {
		prefs().edit().putBoolean("STARTFLAG", false).commit();
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(DenkouPro.class.getName(), next.getComponent().getClassName());

		// Any result from the board, here RESULT_CANCELED, ends Start as well.
		shadowOf(start).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
	}
}
