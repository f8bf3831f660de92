/*
 * One list row: a thumbnail bitmap, a title and optional detail text.
 */
package ralbevel.android.denkoupro;

import android.graphics.Bitmap;

public class ListItem {
	/*
	 * リストビューを構成するデータ。
	 * イメージ、名前、情報からなる。
	 */
	public Bitmap image;
	public String name;
	public String data;
}
