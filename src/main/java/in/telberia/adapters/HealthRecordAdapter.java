/*
 * Shows a fixed array of strings as a list, one item_myrecords row per entry, with the entry as
 * the title in the black_bg color. Rows are recycled when the list passes one in, and each row's
 * tag holds its string, while getItem and getItemId both return the position.
 */
package in.telberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.telberia.R;

public class HealthRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mHInfo;
	Context context;

	public HealthRecordAdapter(Context context, String[] mHInfo) {
		mInflater = LayoutInflater.from(context);
		this.mHInfo = mHInfo;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (mHInfo.length);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_myrecords, null);
		TextView tvName = (TextView) convertView.findViewById(R.id.item_title);

		tvName.setText(mHInfo[position]);

		  tvName.setText(mHInfo[position]);
		  // The text color is set on every call, so reused rows always show the same color.
		  tvName.setTextColor(context.getResources().getColor(R.color.black_bg));
		 
		convertView.setTag(mHInfo[position]);
		return convertView;
	}
}
