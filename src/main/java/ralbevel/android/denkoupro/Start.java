/*
 * Entry screen shown only on the first launch, where the user picks demo or connection-wait mode
 * before the board activity starts; later launches start that activity straight away. The chosen
 * mode is stored as MODE, and STARTFLAG records that the first launch has happened, both in the
 * same preferences file that PatternList uses. Both paths start the board with request code 0, so
 * when it returns, onActivityResult finishes this activity too.
 */
package ralbevel.android.denkoupro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Start extends Activity {
	/*
	 * 電光掲示板Proのメインアクティビティ
	 * 初回起動時はこの画面を表示し、2回目以降はすぐに
	 * インテントにより電光掲示板を呼び出す
	 */
	private Button button1;
	private ImageView mImageView;
	private boolean startflag=false;
	public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	/*
	 * 動作モード(1:デモモード、2:接続待機モード)
	 */
	private int mode = 1;
	private RadioButton radio1;
	private RadioButton radio2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.start);

		//タイトルバーにアイコンを表示する
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		//背景画像を半透明で表示
		mImageView = (ImageView)findViewById(R.id.ImageView01);
		mImageView.setImageResource(R.drawable.denkoupro);
		// Alpha 85 out of 255 draws the background image at about one third opacity.
		mImageView.setImageAlpha(85);

		//ボタンにリスナー登録
		button1 = (Button)findViewById(R.id.Button01);
		button1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//選択された動作モードをPreferencesに保存
				SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// commit writes synchronously, so the mode is stored before startActivityForResult
				// runs.
				editor.putInt("MODE", mode);
				editor.commit();
				//Intent先は電光掲示板を指定
				Intent intent = new Intent(Start.this, DenkouPro.class);
				//電光掲示板プロを呼び出す
				startActivityForResult(intent, 0);
			}
		});

		//「デモモード」「BTコントロールモード」からいずれかを指定するための
		//ラジオボタン群
		radio1 = (RadioButton)findViewById(R.id.radio1);
		radio2 = (RadioButton)findViewById(R.id.radio2);
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(radio1.getId()==checkedId){
					mode=1;	//デモモード
				}else if(radio2.getId()==checkedId){
					mode=2;	//接続待機モード
				}				
			}
		});
		//初回起動時だけこの画面を表示し、2回目以降はすぐに電光掲示板を呼び出す
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		// A missing key means first launch: the flag is then written false, so every later launch
		// takes the else branch and skips this screen.
		startflag = settings.getBoolean("STARTFLAG", true);
		if(startflag==true){
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("STARTFLAG", false);
			editor.commit();
		}else{
			//Intent生成
			Intent intent = new Intent(this, DenkouPro.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * 電光掲示板から戻ったら終了する
		 */
		switch(requestCode){
		case 0:
			// Any result for request 0 ends this activity, so leaving the board exits the app
			// instead of coming back here.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
