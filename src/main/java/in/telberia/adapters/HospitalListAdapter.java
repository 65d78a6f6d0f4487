/*
 * Binds a cursor of location rows to the item_hinfo layout, showing only the location name.
 * newView builds a HospitalListHolder and bindView reuses it from the view tag, and both fill it
 * through updateView.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.HospitalListHolder;

public class HospitalListAdapter extends CursorAdapter {
	private Context context;

	public HospitalListAdapter(Context context, Cursor c) {
		// autoRequery is off, so refreshing the list needs a new cursor from the caller.
		super(context, c, false);
		this.context = context;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		HospitalListHolder mHolder = (HospitalListHolder) view.getTag();
		updateView(cursor, mHolder);
		view.setTag(mHolder);


	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = View.inflate(context,R.layout.item_hinfo , null);
		HospitalListHolder mHolder = new HospitalListHolder();
		mHolder.tv_title = (TextView) convertView.findViewById(R.id_hinfo.item_name);
		updateView(cursor, mHolder);
		convertView.setTag(mHolder);
		return convertView;
	}

	/**
	 * Besides the visible name, this copies the id, customer id, details, address and contact onto
	 * the holder, along with the image, map and video columns. The holder stays on the row view as
	 * its tag, so code that gets the view can read these values without touching the cursor.
	 */
	private void updateView(Cursor c, HospitalListHolder mHolder) {

		int title=c.getColumnIndex("locationname");
		String Title = c.getString(title);
		mHolder.tv_title.setText(Title);

		int recno=c.getColumnIndex("recno");
		mHolder.Hospital_id=c.getInt(recno);

		int cid = c.getColumnIndex("custid");
		mHolder.CustId=c.getString(cid);

		int details=c.getColumnIndex("locdetails");
		mHolder.Hospital_details = c.getString(details);

		int address=c.getColumnIndex("locationaddress");
		mHolder.Hospital_address = c.getString(address);

		int contact=c.getColumnIndex("loccontact");
		mHolder.Hospital_contact = c.getString(contact);

		int img=c.getColumnIndex("locationimg");
		mHolder.ImhUrl=c.getString(img);

		int map= c.getColumnIndex("locationmap");
		mHolder.MapUrl=c.getString(map);

		int video= c.getColumnIndex("locationvideo");
		mHolder.VideoUrl=c.getString(video);
	}
}
