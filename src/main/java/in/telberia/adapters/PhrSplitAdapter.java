/*
 * Fills a list with one row per string in the given array, showing the label in black with an icon
 * chosen by the row's position.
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

public class PhrSplitAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mHInfo;
	Context context;

	public PhrSplitAdapter(Context context, String[] mHInfo) {
		mInflater = LayoutInflater.from(context);
		this.mHInfo = mHInfo;
		this.context = context;

	}

	@Override
	public int getCount() {
		return mHInfo.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the label; the label is stored as the row view's tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is, and its text, icon and colour are all set again
			// below, so nothing stale remains.
			convertView = mInflater.inflate(R.layout.item_myrecords, null);

		}

		TextView tvName = (TextView) convertView.findViewById(R.id_hspeciality.item_title);
		ImageView iv_icon=(ImageView)convertView.findViewById(R.id.item_img);
		tvName.setText(mHInfo[position]);
		
		// Icons follow position alone, so the label array must list BMI, blood sugar, blood
		// pressure, pulse, temperature and daily activity in that order; any row past index 5 gets
		// the reference icon.
		switch (position){
		case 0:
			iv_icon.setImageResource(R.drawable.bmi_blue);
			break;
		case 1:
			iv_icon.setImageResource(R.drawable.blood_sugar_blue);
			break;
		case 2:
			iv_icon.setImageResource(R.drawable.bp_blue);
			break;
		case 3:
			iv_icon.setImageResource(R.drawable.pulse_blue);
			break;
		case 4:
			iv_icon.setImageResource(R.drawable.temperature_blue);
			break;
		case 5:
			iv_icon.setImageResource(R.drawable.daily_activity_blue);
			break;
			
		default:
			iv_icon.setImageResource(R.drawable.reference);
			break;
		}
		
		tvName.setTextColor(context.getResources().getColor(
				R.color.black_bg));
		
		convertView.setTag(mHInfo[position]);

		return convertView;
	}

}
