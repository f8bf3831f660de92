/*
 * Shows a bundled HTML guide from the assets folder in a WebView that fills the whole activity.
 */
package ralbevel.android.denkoupro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Locale;

public class Help extends Activity {
	/*
	 * ヘルプを表示するためのWebView。
	 */
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//WebView(WebKit)の生成
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT));
		setContentView(webView);
		//アセットフォルダのguide.htmlを読み込む
		Locale locale = Locale.getDefault();
		// Only an exact Japanese-language, Japan-country locale matches; any other locale,
		// including Japanese with no country, gets the English guide.
		if(Locale.JAPAN.equals(locale)){
			webView.loadUrl("file:///android_asset/guide.html");
		}else{
			webView.loadUrl("file:///android_asset/guide_en.html");	
		}
	}
}
