/*
 * Lists appointments from a cursor using two row layouts chosen by the "apptype" column: the
 * string "1" gets the in-person layout with a reason line, and anything else gets the e-consult
 * layout with a speciality line. getItemViewType and getViewTypeCount tell the list about the two
 * layouts so a recycled view is only reused for a row of the same kind. newView inflates the
 * layout and looks up its views into an AppListHolder; bindView reuses that holder. Both then call
 * updateView, which formats date and time, picks the status text and icon, and shows the reason or
 * speciality.
 */
package in.telberia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.holders.AppListHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppointmentListAdapter extends CursorAdapter {
	private Context context;

	public AppointmentListAdapter(Context context, Cursor c) {
		super(context, c, false);
		this.context = context;
	}

	/**
	 * Must give the same answer as the layout test in newView, or the list could hand bindView a
	 * view whose holder lacks fields for this row.
	 */
	private int getItemViewType(Cursor cursor) {

		if (cursor.getString(cursor.getColumnIndex("apptype")).equals("1")) {
			return 0; // me
		} else {
			return 1; // e-consult
		}

	}
	
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);

		return getItemViewType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values returned above, 0 and 1.
		return 2;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AppListHolder mHolder = (AppListHolder) view.getTag();

		updateView(cursor, mHolder);

		view.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View convertView;
		AppListHolder mHolder;

		mHolder = new AppListHolder();
		// Only this layout looks up tvReason, and only the e-consult layout looks up tvSpeciality,
		// so updateView may touch each field only for its own appointment type.
		if (cursor.getString(cursor.getColumnIndex("apptype")).equals("1")) {
			convertView = View.inflate(context,
					R.layout.appointment_me_adapter, null);

			mHolder.tvDocname = (TextView) convertView
					.findViewById(R.id.item_doc);
			mHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.item_status);
			mHolder.tvReason = (TextView) convertView
					.findViewById(R.id.item_reason);

			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.item_img);

			mHolder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			mHolder.tvDay = (TextView) convertView.findViewById(R.id.date_tv);
			mHolder.tvMonth = (TextView) convertView.findViewById(R.id.month_tv);
			mHolder.tvYear = (TextView) convertView.findViewById(R.id.year_tv);

		} else {
			convertView = View.inflate(context, R.layout.econsult_row, null);
			mHolder.tvDocname = (TextView) convertView
					.findViewById(R.id.item_doc);
			mHolder.tvSpeciality = (TextView) convertView
					.findViewById(R.id.item_spec);
			mHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.item_status);

			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.item_img);

			mHolder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			mHolder.tvDay = (TextView) convertView.findViewById(R.id.date_tv);
			mHolder.tvMonth = (TextView) convertView.findViewById(R.id.month_tv);
			mHolder.tvYear = (TextView) convertView.findViewById(R.id.year_tv);
		}

		updateView(cursor, mHolder);
		convertView.setTag(mHolder);

		return convertView;
	}

	private void updateView(Cursor c, AppListHolder mHolder) {

		int indexAppId = c.getColumnIndex("appid");
		mHolder.appid = c.getInt(indexAppId);

		int indexAppDate = c.getColumnIndex("appdate");
		String appDate = c.getString(indexAppDate);

		int indexAppTime = c.getColumnIndex("apptime");
		String appTime = c.getString(indexAppTime);

		// Time goes from 24-hour to 12-hour form, e.g. "14:30:00" becomes "02:30 PM" with an
		// English locale; the date goes from "yyyy-MM-dd" to "dd-MMM-yyyy" so it can be split into
		// day, month name and year below.
		SimpleDateFormat sdf = null, to;
		String formattedTime = null;
		try {
			sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			to = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			formattedTime = to.format(sdf.parse(appTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String formattedDOB = null;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			to = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
			formattedDOB = to.format(sdf.parse(appDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int indexDispname = c.getColumnIndex("dispname");
		String dispname = c.getString(indexDispname);
		// A blank name or the literal text "null" is shown as "Doctor TBA".
		if (dispname.trim().length() == 0
				|| dispname.trim().equalsIgnoreCase("null")) {
			dispname = "Doctor TBA";
		}

		int indexStatus = c.getColumnIndex("status");
		String status = c.getString(indexStatus);

		int indexReason = c.getColumnIndex("reason");

		String reason = c.getString(indexReason);

		// Example: "a***b***c" gives three parts, "a***b" gives two, "fever" gives one. Java's
		// split drops trailing empty parts, so "a***b***" also gives two.
		String[] reason_split = reason.split("\\*\\*\\*"); // reason parts are
															// separated by "***"

		mHolder.tvDocname.setText(dispname);
		mHolder.tvStatus.setTextColor(context.getResources().getColor(
				R.color.appointment_doctor_color));
		

		// If either value failed to parse, the raw date and time go into the time field and the
		// three date fields are hidden; the else branch sets them back to visible because recycled
		// views may have been hidden earlier.
		if (formattedDOB == null || formattedTime == null) {
			
			mHolder.tvTime.setText(appDate + " " + appTime);
			mHolder.tvDay.setVisibility(View.INVISIBLE);
			mHolder.tvMonth.setVisibility(View.INVISIBLE);
			mHolder.tvYear.setVisibility(View.INVISIBLE);
		} else {
			mHolder.tvTime.setText(formattedTime);
			
			// "dd-MMM-yyyy" holds exactly two dashes, so the split gives day, month abbreviation
			// and year at indexes 0 to 2.
			String[] separatedTime = formattedDOB.split("-");
			mHolder.tvDay.setVisibility(View.VISIBLE);
			mHolder.tvMonth.setVisibility(View.VISIBLE);
			mHolder.tvYear.setVisibility(View.VISIBLE);
			mHolder.tvDay.setText(separatedTime[0]);
			mHolder.tvMonth.setText(separatedTime[1]);
			mHolder.tvYear.setText(separatedTime[2]);

		}

		int apptype = c.getColumnIndex("apptype");
		int AppType = c.getInt(apptype);
		mHolder.appType = AppType;
		
				
		// Numeric type 1 lines up with the string "1" that chose the in-person layout, so tvReason
		// exists here.
		if (AppType == 1) {

			// Three parts show only the last one, two parts hide the reason, and any other count
			// shows the whole text with each "***" turned into a line break.
			if (reason_split.length == 3) {
				mHolder.tvReason.setText(reason_split[2]);
				mHolder.tvReason.setVisibility(View.VISIBLE);
			} else if (reason_split.length == 2) {

				mHolder.tvReason.setVisibility(View.GONE);
			}

			else {
				mHolder.tvReason.setText(c.getString(indexReason).replace(
						"***", "\n").trim());
				mHolder.tvReason.setVisibility(View.VISIBLE);
			}

			// Status "1" is Pending, "2" Confirmed, "3" Completed; any other value, including an
			// unknown code, shows Cancelled with the completed icon.
			if (status.equalsIgnoreCase("1")) {
				mHolder.ivIcon.setImageResource(R.drawable.calender_pending);
				mHolder.tvStatus.setText("Pending");
			}

			else if (status.equalsIgnoreCase("2")) {
				mHolder.ivIcon.setImageResource(R.drawable.calender_booked);
				mHolder.tvStatus.setText("Confirmed");
			}

			else if (status.equalsIgnoreCase("3")) {
				mHolder.ivIcon.setImageResource(R.drawable.calender_completed);
				mHolder.tvStatus.setText("Completed");
			}

			else {
				mHolder.ivIcon.setImageResource(R.drawable.calender_completed);
				mHolder.tvStatus.setText("Cancelled");
			}
		}

		// Types 2 and 3 use the e-consult layout and its speciality field, with the same status
		// codes as above but "Status: " prefixed and e-consult icons.
		if (AppType == 2 || AppType == 3) {
			int indexDepname = c.getColumnIndex("deptname");
			String specname = c.getString(indexDepname);

			// set speciality of the doctor
			mHolder.tvSpeciality.setText(specname);

			if (status.equalsIgnoreCase("1")) {
				mHolder.ivIcon.setImageResource(R.drawable.econsult_piendig);
				mHolder.tvStatus.setText("Status: Pending");
			}

			else if (status.equalsIgnoreCase("2")) {
				mHolder.ivIcon.setImageResource(R.drawable.econsult_booked);
				mHolder.tvStatus.setText("Status: Confirmed");
			}

			else if (status.equalsIgnoreCase("3")) {
				mHolder.ivIcon.setImageResource(R.drawable.econsult_completed);
				mHolder.tvStatus.setText("Status: Completed");
			}

			else {
				mHolder.ivIcon.setImageResource(R.drawable.econsult_completed);
				mHolder.tvStatus.setText("Status: Cancelled");
			}
		}
	}

}
