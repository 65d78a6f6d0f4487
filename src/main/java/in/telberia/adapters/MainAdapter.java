/*
 * Feeds a list view with dashboard rows: updateDashboard copies a list of DashboardData into the
 * adapter's own list and asks the view to redraw, and getView fills each row's name, count and
 * icon from that list. Counts above zero are shown in a colour picked by row position, and zero or
 * negative counts hide the count view.
 */
package in.telberia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.DashboardData;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Indexed by row position in getView, so only the first four rows have a count colour.
	 */
	private int[] colors = {R.color.appointment_count,R.color.message_count,R.color.qa_count,R.color.postcare_count};

	private ArrayList<DashboardData> mDashboardData = new ArrayList<DashboardData>();

	public MainAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from (context);
	}

	public int getCount() {

		return mDashboardData.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int id) {

		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			convertView = mInflater.inflate (R.layout.main_item, null);
		}

		DashboardData mData = mDashboardData.get(position);

		TextView tv = (TextView) convertView.findViewById (R.id_main.item_name);
		tv.setText(mData.getName());
		tv.setTextColor(Color.BLACK);

		TextView tvCount = (TextView) convertView.findViewById (R.id_main.item_count);
		if (mData.getCount () > 0) {

			tvCount.setText("" + mData.getCount ());
			tvCount.setTextColor(context.getResources().getColor(colors[position]));
			tvCount.setVisibility(View.VISIBLE);
		} else {

			tvCount.setVisibility(View.GONE);
		}

		ImageView ivIcon = (ImageView) convertView.findViewById (R.id_main.item_img);
		ivIcon.setImageResource (mData.getImageResource ());

		// Stores the bound item on the row view, so code holding only the view can get its
		// DashboardData back.
		convertView.setTag (mData);

		return convertView;
	}
	
	public void updateDashboard (ArrayList<DashboardData> mData) {

		// Clearing first means the adapter shows exactly the passed list, with no rows kept from
		// an earlier update.
		mDashboardData.clear ();

		for (int i = 0; i < mData.size (); i++) {
			
			mDashboardData.add (mData.get (i));
		}

		notifyDataSetChanged ();
	}
}
