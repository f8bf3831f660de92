/*
 * Checks that Help chooses its guide page by locale: Japanese in Japan loads guide.html, otherwise
 * guide_en.html. Opening the asset makes the test fail if the chosen page is not packaged.
 */
package ralbevel.android.denkoupro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private String loadedGuide() throws Exception {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		String url = shadowOf(help.webView).getLastLoadedUrl();
		// the page is packaged with the app
		help.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japanLoadsTheJapaneseGuide() throws Exception {
		assertEquals(Locale.JAPAN, Locale.getDefault());
		assertEquals("file:///android_asset/guide.html", loadedGuide());
	}

	@Test
	@Config(qualifiers = "ja")
	public void otherLocalesLoadTheEnglishGuide() throws Exception {
		assertEquals("file:///android_asset/guide_en.html", loadedGuide());
	}
}
