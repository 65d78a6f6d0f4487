/*
 * Lists doctors from a cursor, grouped under speciality headers, reusing the item_hospital_service
 * layout with its header block and a fixed doctor icon. newView fills a LocationDoctorHolder and
 * bindView reuses it from the tag. updateView shows the department and doctor names and copies the
 * profile fields and e-consult flag onto the holder. Each header appears once per group only when
 * the cursor is ordered by specid.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.LocationDoctorHolder;

public class LocationDoctorListAdapter extends CursorAdapter {
	LayoutInflater mInflater;

	public LocationDoctorListAdapter(Context context, Cursor c) {
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		LocationDoctorHolder mHolder = (LocationDoctorHolder) convertView.getTag();
		updateView(convertView, mHolder, cursor);
		convertView.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.item_hospital_service, null);
		LocationDoctorHolder mHolder=new LocationDoctorHolder();
		mHolder.MasterLay = (RelativeLayout) v.findViewById(R.id.master_lay);
		mHolder.DrLay = (RelativeLayout) v.findViewById(R.id.dr_lay);
		mHolder.tv_Specility = (TextView) v.findViewById(R.id.item_section);
		mHolder.tv_Docname = (TextView) v.findViewById(R.id.item_title);
		mHolder.img_icon = (ImageView) v.findViewById(R.id.item_img);
		updateView(v, mHolder, cursor);
		v.setTag(mHolder);
		return v;
	}

	private void updateView(View v, final LocationDoctorHolder mHolder, Cursor c) {
		mHolder.img_icon.setImageResource(R.drawable.dr_lst_img);
		int tc_spec_id = c.getColumnIndex("specid");
		// specid is kept as a string on the holder and read again below as an int for the header
		// comparison.
		mHolder.spec_id=c.getString(tc_spec_id);

		int tc_doc_id = c.getColumnIndex("recno");
		mHolder.doc_id=c.getInt(tc_doc_id);

		// Show the speciality header only when it differs from the previous row's
		int thisDate = c.getInt(tc_spec_id);
		// Starts at 0, which stands for no previous row, so the first row always gets a header.
		int prevDate = 0;
		if (c.getPosition() > 0) {
			// The cursor steps back to read the previous specid and then forward again, so the
			// rest of this method and the adapter still read the current row.
			if(c.moveToPrevious()){
				prevDate = c.getInt(tc_spec_id);
                c.moveToNext();
			}
		}
		// A previous specid of 0 counts as no previous row, so a row after one with specid 0
		// always shows its header. For example, specids 5, 5, 7 give a header, then none, then a
		// header.
		if(prevDate!=0) {
            if (prevDate == thisDate) {
                mHolder.MasterLay.setVisibility(View.GONE);
            } else {
                mHolder.MasterLay.setVisibility(View.VISIBLE);
            }
        }else{
            mHolder.MasterLay.setVisibility(View.VISIBLE);
        }
		int tc_spec_name = c.getColumnIndex("deptname");
		final String specTitle = c.getString(tc_spec_name);
		mHolder.tv_Specility.setText(specTitle);

		int tc_doc_name = c.getColumnIndex("dispname");
		String docName = c.getString(tc_doc_name);
		mHolder.tv_Docname.setText(docName);

		int tc_sum_id = c.getColumnIndex("profsummary");
		// These profile fields are not shown in the row; they travel on the holder, which stays as
		// the view's tag, for code that has the row view.
		mHolder.dsummary=c.getString(tc_sum_id);

		int tc_doc_spec = c.getColumnIndex("speciality");
		mHolder.dspeciality=c.getString(tc_doc_spec);

		int tc_doc_bio = c.getColumnIndex("biography");
		mHolder.dbiography=c.getString(tc_doc_bio);

		int tc_doc_expert = c.getColumnIndex("expertise");
		mHolder.dexpertise =c.getString(tc_doc_expert);

		int tc_doc_exp = c.getColumnIndex("experience");
		mHolder.dexperience =c.getString(tc_doc_exp);

		int tc_doc_qual = c.getColumnIndex("qualification");
		mHolder.dqualification =c.getString(tc_doc_qual);

		int tc_doc_pic = c.getColumnIndex("profilepic");
		mHolder.dprofilepic =c.getString(tc_doc_pic);

		int tc_doc_details = c.getColumnIndex("doc_details");
		mHolder.docdetails =c.getString(tc_doc_details);

		int tc_doc_econ_flag = c.getColumnIndex("enable_econsult");
		mHolder.econ_flag =c.getInt(tc_doc_econ_flag);

		mHolder.MasterLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
