/*
 * Lists nine stored LED animation patterns, each with a thumbnail and frame count, and saves the
 * tapped row's index before returning to the caller. onCreate reads the panel width from shared
 * preferences first, because imageCreate and getFrameNum size their buffers and reads from it.
 * imageCreate decodes the first frame of each pattern file into the shared matrixdata buffer and
 * renders it into mBitmap, and the rows then pair each bitmap with a name and frame count. A tap
 * writes the choice under POSITION and finishes with RESULT_OK.
 */
package ralbevel.android.denkoupro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatternList extends Activity {
	/*
	 * パターンリストの表示、選択を行う。
	 */
	private Bitmap[] mBitmap;	//イメージのビットマップ
	/**
	 * Holds one frame as three colour planes of disp_x 16-bit column words each; it is sized
	 * disp_x*DISP_Y, more than the 3*disp_x words a frame fills.
	 */
	private short[] matrixdata;	//イメージを作るデータ
	public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	/**
	 * Panel width in LED columns, read from the DISP_X preference; it stays 0 if that key was
	 * never written.
	 */
	private int disp_x = 0;		//Xサイズ
	private final int DISP_Y = 16;	//Yサイズ
	private int led_size = 0;	//1点あたりのピクセル

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		//タイトルを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ディスプレイから、LED1点あたりの大きさを算出
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Each of the 16 LED rows gets an equal share of the screen height, e.g. 800 px gives 50
		// px per LED.
		led_size = disp.getHeight()/DISP_Y;
		
		//Preferencesからパネルの大きさを取得
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		disp_x = settings.getInt("DISP_X", 0);
		setContentView(R.layout.main);

		//パターンのイメージを生成する(ここで使うのは9個)
		mBitmap = new Bitmap[9];
		matrixdata = new short[disp_x*DISP_Y];
		imageCreate();

		//リストビューに対して、ビットマップ、パターン名、パターンのフレーム数のデータを作る
		List<ListItem> items = new ArrayList<ListItem>();

		ListItem item1 = new ListItem();
		item1.image = mBitmap[0];
		item1.name = "Animation1";
		// A missing or empty pattern file counts as 0 frames, and then data stays null so the row
		// shows no frame count.
		if(getFrameNum(0)!=0){
			item1.data = getFrameNum(0) + " frame";
		}
		items.add(item1);

		ListItem item2 = new ListItem();
		item2.image = mBitmap[1];
		item2.name = "Animation2";
		if(getFrameNum(1)!=0){
			item2.data = getFrameNum(1) + " frame";
		}
		items.add(item2);

		ListItem item3 = new ListItem();
		item3.image = mBitmap[2];
		item3.name = "Animation3";
		if(getFrameNum(2)!=0){
			item3.data = getFrameNum(2) + " frame";
		}
		items.add(item3);

		ListItem item4 = new ListItem();
		item4.image = mBitmap[3];
		item4.name = "Animation4";
		if(getFrameNum(3)!=0){
			item4.data = getFrameNum(3) + " frame";
		}
		items.add(item4);

		ListItem item5 = new ListItem();
		item5.image = mBitmap[4];
		item5.name = "Animation5";
		if(getFrameNum(4)!=0){
			item5.data = getFrameNum(4) + " frame";
		}
		items.add(item5);

		ListItem item6 = new ListItem();
		item6.image = mBitmap[5];
		item6.name = "Animation6";
		if(getFrameNum(5)!=0){
			item6.data = getFrameNum(5) + " frame";
		}
		items.add(item6);

		ListItem item7 = new ListItem();
		item7.image = mBitmap[6];
		item7.name = "Animation7";
		if(getFrameNum(6)!=0){
			item7.data = getFrameNum(6) + " frame";
		}
		items.add(item7);

		ListItem item8 = new ListItem();
		item8.image = mBitmap[7];
		item8.name = "Animation8";
		if(getFrameNum(7)!=0){
			item8.data = getFrameNum(7) + " frame";
		}
		items.add(item8);

		ListItem item9 = new ListItem();
		item9.image = mBitmap[8];
		item9.name = "Animation9";
		if(getFrameNum(8)!=0){
			item9.data = getFrameNum(8) + " frame";
		}
		items.add(item9);

		//リストビューを生成する
		ListItemAdapter  adapter = new ListItemAdapter(this, 0, items);
		ListView list = (ListView)this.findViewById(R.id.ListView01);
		list.setAdapter(adapter);

		//パターンを選択する箇所のクリックリスナー
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//Preferencesに選択したパターンを保存
				SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The zero-based row index matches the number in the pattern file names, so row 0
				// stands for pattern0.bin.
				editor.putInt("POSITION", position);
				editor.commit();	

				//呼び出し元の親に呼び戻す
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		//パターンを選択する箇所の長押しのクリックリスナー(今は何もしない)
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true marks the long press as handled, so it does nothing and is not
				// also treated as a click.
				return true;
			}
		});			
	}

	/**
	 * Counts frames by dividing the bytes one read returns by a frame size of disp_x*6 bytes
	 * (three planes of disp_x two-byte words), capped at 100 frames. Example: disp_x 32 gives
	 * 192-byte frames, so 576 bytes read yields 3. A missing file throws and returns 0; an empty
	 * file makes read return -1, and -1/192 truncates to 0.
	 */
	public int getFrameNum(int position){
		/*
		 * 指定されたパターンのフレーム数を返す
		 */
		byte[] tempdata;
		int frame_num=0;

		//ファイルから、選択されたパターンのデータを読み込む
		try{
			FileInputStream fpin = openFileInput("pattern" + Integer.toString(position) + ".bin");
			BufferedInputStream bis = new BufferedInputStream(fpin);
			//1フレームあたりdisp_x*2*3バイトとして、最大100フレーム分読み込む
			tempdata = new byte[disp_x*2*3*100];
			frame_num = bis.read(tempdata, 0, 2*disp_x*3*100)/(disp_x*3*2);
			fpin.close();
		}catch(IOException e){	
			return frame_num;
		}
		return frame_num;
		
	}
	
	/**
	 * For each of patterns 0 to 8, reads only the first frame, decodes it into matrixdata and
	 * draws it as a thumbnail into mBitmap[position].
	 */
	public void imageCreate(){
		/*
		 * ファイルから、パターンのイメージを生成する
		 */
		byte[] tempdata;	//ファイルから読み込むデータ
		//パターンの数の数だけイメージを生成する(対象は9個)
		for(int position=0;position<9;position++){
			try{
				//ファイルから、選択されたパターンのデータを読み込む
				FileInputStream fpin = openFileInput("pattern" + Integer.toString(position) + ".bin");
				BufferedInputStream bis = new BufferedInputStream(fpin);
				tempdata = new byte[disp_x*2*3];
				bis.read(tempdata, 0, 2*disp_x*3);

				//全データをクリアしてから、読み込んだデータを各LED点灯データに分解する
				for(int i=0;i<2*disp_x*3;i++){
					matrixdata[i] = 0x00;
				}
				for(int i=0;i<disp_x*3;i++){
					// Each word is little-endian: the odd byte is the high half and the even byte
					// the low half, masked with 0xff so a value of 0x80 or more does not
					// sign-extend over the high byte; e.g. bytes 0x05, 0x80 give 0x8005.
					matrixdata[i] = (short)(tempdata[2*i+1]*256);
					matrixdata[i] |= (short)(tempdata[2*i] & 0xff);
				}
				fpin.close();
			}catch(IOException e){
				//データを読み込めなかった場合はクリア	
				for(int i=0;i<2*disp_x*3;i++){
					// When the file is missing or unreadable the frame is blanked, so that
					// thumbnail is plain black.
					matrixdata[i] = 0x00;
				}				
			}

			//取得したデータから、ビットマップを生成する
			mBitmap[position] = Bitmap.createBitmap(5*disp_x, 80, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(mBitmap[position]);
			canvas.drawColor(Color.BLACK);
			Paint paint1 = new Paint();
			Paint paint2 = new Paint();
			Paint paint3 = new Paint();
			Paint paint4 = new Paint();
			Paint paint5 = new Paint();
			Paint paint6 = new Paint();
			Paint paint7 = new Paint();
			//各LED点灯データに基づき、点灯色を作成する
			paint1.setColor(Color.BLUE);
			paint2.setColor(Color.RED);
			paint3.setColor(Color.MAGENTA);
			paint4.setColor(Color.GREEN);
			paint5.setColor(Color.CYAN);
			paint6.setColor(Color.YELLOW);
			paint7.setColor(Color.WHITE);
			paint1.setStrokeWidth(4);
			paint2.setStrokeWidth(4);
			paint3.setStrokeWidth(4);
			paint4.setStrokeWidth(4);
			paint5.setStrokeWidth(4);
			paint6.setStrokeWidth(4);
			paint7.setStrokeWidth(4);
			for(int x=0;x<disp_x;x++){
				for(int y=0;y<DISP_Y;y++){
					//取得したデータから、現時点のデータにおけるテーブルデータを取得する
					int color=0;
					// Bit y of the column word in each plane sets one colour bit: plane 0 gives 1
					// (blue), plane 1 gives 2 (red), plane 2 gives 4 (green), so e.g. blue and
					// green lit gives 5, drawn cyan.
					if((matrixdata[x]&(0x01<<y)) != 0)			color = 0x01;
					if((matrixdata[x+disp_x*1]&(0x01<<y)) != 0)	color |= 0x02;
					if((matrixdata[x+disp_x*2]&(0x01<<y)) != 0)	color |= 0x04;
					//LED点灯データに従い、Canvasに描画していく
					switch(color){
					case 0:
						break;
					case 1:
						// Each lit LED is a radius-2 circle centred 2 px into its 5-pixel cell;
						// colour 0 leaves the black background.
						canvas.drawCircle(x*5+2, y*5+2, 2, paint1);
						break;
					case 2:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint2);
						break;
					case 3:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint3);
						break;
					case 4:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint4);
						break;
					case 5:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint5);
						break;
					case 6:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint6);
						break;
					case 7:
						canvas.drawCircle(x*5+2, y*5+2, 2, paint7);
						break;
					}
				}
			}				
		}

	}

}
