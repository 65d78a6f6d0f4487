/*
 * Feeds a list with one row per string in the given array, drawing each entry as black text in the
 * item_hinfo layout.
 */
package in.telberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.util.Util;

/**
 * Shows entries from a fixed string array. Position 0 has the app title appended.
 */
public class HospitalInfoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] mHInfo;
    Context context;

    public HospitalInfoAdapter(Context context, String[] mHInfo) {
        this.mInflater = LayoutInflater.from(context);
        this.mHInfo = mHInfo;
        this.context=context;
    }

    @Override
    public int getCount() {
        return mHInfo.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string; the string itself is put on the row view as its
        // tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        ImageView view;

        // A recycled row is reused, but its views are looked up again on every call because no
        // holder is kept.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hinfo, null);
        }
        view = (ImageView) convertView.findViewById(R.id_hinfo.item_img);
        tvName = (TextView) convertView.findViewById(R.id_hinfo.item_name);
        if (position == 0) {
            tvName.setText(mHInfo[position] + " " + Util.getAppTitle(context));
        } else {
            tvName.setText(mHInfo[position]);
        }
        tvName.setTextColor(context.getResources().getColor((R.color.black_bg)));
        // The tag holds the plain array entry without the appended title, even at position 0.
        convertView.setTag(mHInfo[position]);

        return convertView;
    }

}
