/*
 * Robolectric tests for the board. One writes a two-frame pattern, selects it through the menu and
 * the result path, and advances the looper clock to watch the frames change. The other runs mode
 * 2, feeds the same bytes through a shadow Bluetooth connection, and checks both the drawing and
 * the stored file. twoFrames builds the byte layout loadPattern expects, and led reads back the
 * colour a cell was drawn in.
 */
package ralbevel.android.denkoupro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DenkouProTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(Start.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

	/** Two frames: column 0 all red, then column 1 all green plus blue (cyan). */
	private byte[] twoFrames(int dispX) {
		// 2 frames × 3 planes × dispX columns × 2 bytes; the short for plane p, column c starts at
		// byte 2*(p*dispX+c) of a frame, and two 0xff bytes light all 16 rows.
		byte[] data = new byte[2*3*dispX*2];
		data[2*dispX] = data[2*dispX+1] = (byte)0xff;			// frame 0, plane 1, column 0
		int second = 3*dispX*2;
		data[second+2] = data[second+3] = (byte)0xff;			// frame 1, plane 0, column 1
		data[second+4*dispX+2] = data[second+4*dispX+3] = (byte)0xff;	// frame 1, plane 2, column 1
		return data;
	}

	/** The colour drawn in LED (x, y)'s cell. */
	private int led(Activity board, int x, int y) {
		View view = ((ViewGroup)board.findViewById(android.R.id.content)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Robolectric's default graphics mode keeps the drawn circles, not the pixels.
		int size = board.getWindowManager().getDefaultDisplay().getHeight()/16;
		ShadowCanvas drawn = shadowOf(canvas);
		for(int i=0;i<drawn.getCirclePaintHistoryCount();i++){
			ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
			if((int)circle.centerX/size==x && (int)circle.centerY/size==y){
				return circle.paint.getColor();
			}
		}
		// drawBoard draws no circle for an unlit LED, only the black background.
		return Color.BLACK;
	}

	@Test
	public void boardShowsTheChosenPatternFrameAfterFrame() throws Exception {
		// POSITION 1 is set before start while pattern1.bin does not yet exist, so the board
		// starts black.
		prefs.edit().putInt("POSITION", 1).commit();
		DenkouPro board = Robolectric.buildActivity(DenkouPro.class).setup().get();
		int dispX = prefs.getInt("DISP_X", 0);
		assertTrue(dispX > 1);
		assertEquals(Color.BLACK, led(board, 0, 0));

		FileOutputStream out = context.openFileOutput("pattern1.bin", Context.MODE_PRIVATE);
		out.write(twoFrames(dispX));
		out.close();
		// Item ids 1 and 0 are Help and Pattern list.
		shadowOf(board).clickMenuItem(1);
		assertEquals(Help.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		shadowOf(board).clickMenuItem(0);
		Intent list = shadowOf(board).getNextStartedActivityForResult().intent;
		assertEquals(PatternList.class.getName(), list.getComponent().getClassName());
		// An OK result makes the board re-read POSITION 1 and load the file written above, from
		// frame 0.
		shadowOf(board).receiveResult(list, Activity.RESULT_OK, null);

		assertEquals(Color.RED, led(board, 0, 15));
		assertEquals(Color.BLACK, led(board, 1, 0));
		// One FRAME_TIME moves to frame 1, where column 1 has blue and green, giving CYAN; the
		// next step wraps back to frame 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Color.CYAN, led(board, 1, 7));
		assertEquals(Color.BLACK, led(board, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Color.RED, led(board, 0, 0));
	}

	@Test
	public void bluetoothModeStoresAndShowsTheReceivedFrames() throws Exception {
		// MODE 2 makes onCreate start the Bluetooth listener.
		prefs.edit().putInt("MODE", 2).putInt("POSITION", 3).commit();
		ActivityController<DenkouPro> controller = Robolectric.buildActivity(DenkouPro.class).setup();
		DenkouPro board = controller.get();
		byte[] frames = twoFrames(prefs.getInt("DISP_X", 0));

		OutputStream feeder = shadowOf(shadowOf(board.mServerSocket)
			.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")))
			.getInputStreamFeeder();
		feeder.write(frames);
		// Closing the feeder ends the stream, so readAll returns and the file gets written.
		feeder.close();
		long deadline = System.currentTimeMillis() + 5000;
		boolean shown = false;
		// The receive runs on a background thread and posts its reload to the main looper, so the
		// test idles the looper and polls for up to 5 seconds.
		while(!shown && System.currentTimeMillis()<deadline){
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			// frame 0, or frame 1 once the timer has moved on
			shown = led(board, 0, 0)==Color.RED || led(board, 1, 7)==Color.CYAN;
		}
		assertTrue(shown);
		InputStream in = context.openFileInput("pattern3.bin");
		assertArrayEquals(frames, in.readAllBytes());
		in.close();
		// Destroying closes the server socket, which ends the accept loop.
		controller.destroy();
	}
}
