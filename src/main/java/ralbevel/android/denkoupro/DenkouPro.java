/*
 * Shows a 16-row LED signboard full screen, drawing each lit LED of the current pattern frame as a
 * coloured circle and stepping through the frames on a timer. onCreate sizes the panel from the
 * display and reads the mode and pattern number from the shared preferences. loadPattern then
 * fills matrixdata from pattern<position>.bin, mTick advances frame every FRAME_TIME and drawBoard
 * paints it. A pattern chosen through the menu, or in mode 2 one received over a Bluetooth RFCOMM
 * connection, is reloaded on the UI thread. onDestroy stops the timer and closes the listener.
 */
package ralbevel.android.denkoupro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class DenkouPro extends Activity {
	/*
	 * 電光掲示板。選択されたパターンを全画面で表示する。
	 * BTコントロールモードでは、受信したパターンを保存して表示する。
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * One row per bit of a 16-bit short in matrixdata, so a column of one colour plane fits in one
	 * short.
	 */
	private final int DISP_Y = 16;	//Yサイズ
	/**
	 * Bounds the read buffer, so bytes past 100 frames are never read.
	 */
	private final int MAX_FRAME = 100;	//最大フレーム数
	private final int FRAME_TIME = 100;	//1フレームの表示時間(ms)
	private final int MENU_PATTERN = 0;
	private final int MENU_HELP = 1;
	// Colour per LED data: bit 0 blue, bit 1 red, bit 2 green.
	private final int[] COLORS = {Color.BLACK, Color.BLUE, Color.RED, Color.MAGENTA,
		Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE};
	/**
	 * Indexed by the 3-bit colour built in drawBoard, one Paint per COLORS entry, filled in
	 * onCreate.
	 */
	private final Paint[] mPaint = new Paint[COLORS.length];
	private int disp_x = 0;		//Xサイズ
	private int led_size = 0;	//1点あたりのピクセル
	private volatile int position = 0;	//選択中のパターン
	/**
	 * Per frame there are three planes of disp_x shorts (blue, red, green), and bit y of a short
	 * is row y.
	 */
	private short[] matrixdata = new short[0];	//全フレームのLED点灯データ
	private int frame_num = 0;
	private int frame = 0;
	private View mBoard;
	private final Handler mHandler = new Handler();
	/**
	 * Set only when mode 2 starts listening; the test reaches the shadow socket through this
	 * field.
	 */
	BluetoothServerSocket mServerSocket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ディスプレイから、LED1点あたりの大きさとパネルの大きさを算出
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Integer division drops the remainder: a 480-pixel-high display gives led_size 30, and an
		// 800-pixel width then gives disp_x 26, leaving 20 pixels unused.
		led_size = disp.getHeight()/DISP_Y;
		disp_x = disp.getWidth()/led_size;

		//Preferencesにパネルの大きさを保存し、動作モードと選択中のパターンを取得
		SharedPreferences settings = getSharedPreferences(Start.PREFERENCES_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored so other screens can turn pattern file sizes into frame counts with the same
		// column count.
		editor.putInt("DISP_X", disp_x);
		editor.commit();
		// MODE 2 also starts Bluetooth control; any other value, default 1, only shows the stored
		// pattern.
		int mode = settings.getInt("MODE", 1);
		position = settings.getInt("POSITION", 0);
		for(int i=0;i<COLORS.length;i++){
			mPaint[i] = new Paint();
			mPaint[i].setColor(COLORS[i]);
		}

		mBoard = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawBoard(canvas);
			}
		};
		//電話機にメニューキーがないため、タップでメニューを開く
		mBoard.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		setContentView(mBoard);
		// Must follow the creation of mBoard, because loadPattern invalidates it.
		loadPattern();
		mHandler.postDelayed(mTick, FRAME_TIME);

		if(mode==2){
			waitConnection();
		}
	}

	/*
	 * フレームを順に切り替える
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// With no frames loaded the tick skips the redraw but keeps re-posting, so a pattern
			// loaded later animates without restarting the timer.
			if(frame_num!=0){
				// With frame_num 3 the frames run 0, 1, 2, 0 and so on.
				frame = (frame+1)%frame_num;
				mBoard.invalidate();
			}
			mHandler.postDelayed(this, FRAME_TIME);
		}
	};

	/**
	 * Reads pattern<position>.bin into matrixdata. A missing file leaves the board dark.
	 */
	private void loadPattern(){
		// Room for MAX_FRAME frames of disp_x columns × 2 bytes × 3 planes.
		byte[] tempdata = new byte[disp_x*2*3*MAX_FRAME];
		int len = 0;
		try{
			InputStream fpin = openFileInput("pattern" + Integer.toString(position) + ".bin");
			len = readAll(fpin, tempdata);
			fpin.close();
		}catch(IOException e){
		}
		//読み込んだデータを各LED点灯データに分解する(PatternList.imageCreateと同じ並び)
		frame_num = len/(disp_x*3*2);
		matrixdata = new short[frame_num*disp_x*3];
		for(int i=0;i<matrixdata.length;i++){
			// Little-endian pairs: byte 2i+1 is the high byte, and byte 2i is masked with 0xff so
			// its sign extension cannot set the high bits.
			matrixdata[i] = (short)(tempdata[2*i+1]*256);
			matrixdata[i] |= (short)(tempdata[2*i] & 0xff);
		}
		// The old frame index could exceed the new frame_num.
		frame = 0;
		mBoard.invalidate();
	}

	/**
	 * Reads until the stream ends, fails or data is full, and returns the bytes read.
	 */
	private int readAll(InputStream in, byte[] data){
		int len = 0;
		try{
			int n;
			// Stops when read returns -1 at end of stream or 0, or when the buffer is full; any
			// later bytes stay unread.
			while(len<data.length && (n = in.read(data, len, data.length-len)) > 0){
				len += n;
			}
		}catch(IOException e){
			// BluetoothSocket throws when the controller closes the connection.
		}
		return len;
	}

	private void drawBoard(Canvas canvas){
		canvas.drawColor(Color.BLACK);
		// First short of the current frame; the three planes follow at +0, +disp_x and +2*disp_x.
		int top = frame*disp_x*3;
		// The frame_num test keeps an empty matrixdata from being indexed, so the board stays
		// black.
		for(int x=0;x<disp_x && frame_num!=0;x++){
			for(int y=0;y<DISP_Y;y++){
				int color=0;
				// The plane bits build the COLORS index: red and green lit give 0x06, YELLOW.
				if((matrixdata[top+x]&(0x01<<y)) != 0)			color = 0x01;
				if((matrixdata[top+x+disp_x*1]&(0x01<<y)) != 0)	color |= 0x02;
				if((matrixdata[top+x+disp_x*2]&(0x01<<y)) != 0)	color |= 0x04;
				if(color!=0){
					canvas.drawCircle(x*led_size+led_size/2, y*led_size+led_size/2, led_size/2, mPaint[color]);
				}
			}
		}
	}

	/*
	 * BTコントロールモード: 接続を待ち、受信したパターンを保存して表示する
	 */
	private void waitConnection(){
		try{
			// If listening fails, no thread starts and the board only shows the stored pattern.
			mServerSocket = BluetoothAdapter.getDefaultAdapter()
				.listenUsingRfcommWithServiceRecord("DenkouPro", SPP_UUID);
		}catch(IOException e){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					BluetoothSocket socket;
					try{
						socket = mServerSocket.accept();
					}catch(IOException e){
						//onDestroyでソケットが閉じられた
						return;
					}
					try{
						// Each connection carries one pattern, read until the sender closes or the
						// buffer fills.
						byte[] data = new byte[disp_x*2*3*MAX_FRAME];
						int len = readAll(socket.getInputStream(), data);
						socket.close();
						// Overwrites the selected pattern's file even with 0 bytes, which then
						// loads as no frames.
						FileOutputStream fpout = openFileOutput("pattern" + Integer.toString(position) + ".bin", MODE_PRIVATE);
						fpout.write(data, 0, len);
						fpout.close();
					}catch(IOException e){
						// A failed save skips the reload, and the loop waits for the next
						// connection.
						continue;
					}
					// loadPattern touches mBoard, so it runs on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadPattern();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PATTERN, 0, "Pattern list");
		menu.add(0, MENU_HELP, 0, "Help");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_PATTERN:
			startActivityForResult(new Intent(this, PatternList.class), 0);
			return true;
		case MENU_HELP:
			startActivity(new Intent(this, Help.class));
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * パターンリストで選択されたパターンを表示する
		 */
		if(resultCode==RESULT_OK){
			// PatternList saves the chosen number under POSITION before returning OK; any other
			// result keeps the current pattern.
			position = getSharedPreferences(Start.PREFERENCES_FILE_NAME, MODE_PRIVATE).getInt("POSITION", 0);
			loadPattern();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer posting itself again after the activity is gone.
		mHandler.removeCallbacks(mTick);
		if(mServerSocket!=null){
			try{
				mServerSocket.close();
			}catch(IOException e){
			}
		}
	}
}
