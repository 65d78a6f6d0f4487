/*
 * Lists service rows from a cursor in the item_hospital_service layout, each row with a service
 * title and a section title block above it. newView looks up the views into a
 * HospitalServiceHolder and bindView reuses it from the tag. Both go through updateView, which
 * also stores the master and service ids on the holder.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.HospitalServiceHolder;

public class HospitalServiceAdapter extends CursorAdapter {
	LayoutInflater mInflater;

	public HospitalServiceAdapter(Context context, Cursor c) {
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		HospitalServiceHolder mHolder= (HospitalServiceHolder) convertView.getTag();
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.item_hospital_service, null);
		HospitalServiceHolder mHolder=new HospitalServiceHolder();
		mHolder.MasterLay = (RelativeLayout) v.findViewById(R.id.master_lay);
		mHolder.MasterTitle = (TextView) v.findViewById(R.id.item_section);
		mHolder.Title = (TextView) v.findViewById(R.id.item_title);
		updateView(v, mHolder, cursor);
		v.setTag(mHolder);
		return v;
	}

	private void updateView(View v, HospitalServiceHolder mHolder, Cursor c) {

		// The ids go on the holder, which remains the view's tag, so code holding the row view can
		// tell which service and master entry it shows.
		int master_id=c.getColumnIndex("mstrid");
		mHolder.master_id=c.getInt(master_id);

		int service_id=c.getColumnIndex("schid");
		mHolder.service_id=c.getInt(service_id);

        // The section header is hidden on every row, so the master title written below is held in
        // its view but not seen.
        mHolder.MasterLay.setVisibility(View.GONE);

		int master_title=c.getColumnIndex("service_master_txt");
		String MasterTitle = c.getString(master_title);
		mHolder.MasterTitle.setText(MasterTitle);

		int title=c.getColumnIndex("service_txt");
		String Title = c.getString(title);
		mHolder.Title.setText(Title);

		mHolder.MasterLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
