/*
 * Adapts a list of ListItem rows to a ListView, building each row from the list_item layout and
 * filling its image, name and data views.
 */
package ralbevel.android.denkoupro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<ListItem>{
	/*
	 * リストビューを作成するクラス。
	 */
	private LayoutInflater mInflater;

	public ListItemAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
		super(context, textViewResourceId, objects);

		// The inflater is fetched once here and reused by every getView call.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItem item = getItem(position);

        // A fresh row view is inflated on every call and convertView is never reused; with a null
        // parent the layout root's own layout parameters are not applied.
        View view = mInflater.inflate(R.layout.list_item, null);
        ((ImageView)view.findViewById(R.id.image)).setImageBitmap(item.image);
        ((TextView)view.findViewById(R.id.name)).setText(item.name);
        ((TextView)view.findViewById(R.id.data)).setText(item.data);

        return view;
    }
}
