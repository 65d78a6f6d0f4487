/*
 * Fills service-appointment rows from a cursor: the service name, payment status, fee and
 * discount, a date split into day, month and year, the time, and a status icon and label. newView
 * inflates the row and stores a PatSerListHolder in its tag, bindView reuses it, and both go
 * through updateView. The row's recno is kept on the holder as serid.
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
import in.telberia.holders.PatSerListHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PatSerListAdapter extends CursorAdapter {

	private Context context;

	public PatSerListAdapter(Context context,Cursor c) {
		super(context,c,false);
		this.context=context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PatSerListHolder mHolder=(PatSerListHolder)view.getTag();
		updateView(cursor, mHolder);
		view.setTag(mHolder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		PatSerListHolder mHolder=new PatSerListHolder();

		View convertView=View.inflate(context, R.layout.service_row, null);

		mHolder.tvDocname = (TextView) convertView.findViewById(R.id_aptlst.item_doc);
		mHolder.tvPayStatus= (TextView) convertView.findViewById(R.id_aptlst.pay_status);
		mHolder.tvDisc = (TextView) convertView.findViewById(R.id_aptlst.pay_disc);

		mHolder.tvStatus = (TextView) convertView.findViewById(R.id_aptlst.item_status);
		mHolder.ivIcon = (ImageView) convertView.findViewById(R.id_aptlst.item_img);
		mHolder.tvTime=(TextView) convertView.findViewById(R.id.time_tv);
		
		mHolder.tvDay=(TextView) convertView.findViewById(R.id.date_tv);
		mHolder.tvMonth=(TextView) convertView.findViewById(R.id.month_tv);
		mHolder.tvYear=(TextView) convertView.findViewById(R.id.year_tv);
		
		updateView(cursor, mHolder);
		convertView.setTag(mHolder);

		return convertView;
	}

	private void updateView(Cursor c, PatSerListHolder mHolder) {

		int indexAppId = c.getColumnIndex("recno");

		int serid=c.getInt(indexAppId);

		mHolder.serid=serid;

		int indexSname = c.getColumnIndex("service_name");
		String sername = c.getString(indexSname);

		
		int indexAppDate = c.getColumnIndex("service_date");
		String serDate = c.getString (indexAppDate);

		
		int indexAppTime = c.getColumnIndex("service_time");
		String serTime = c.getString (indexAppTime);
		
		String formattedDOB =null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// A service_date in yyyy-MM-dd is rewritten as dd-MMM-yyyy with the default locale's
			// month abbreviation; on a parse error formattedDOB stays null.
			formattedDOB = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(sdf.parse(serDate));
		} 
		catch (ParseException e) {

			e.printStackTrace();
		}
		
		
		

		int indexAmt = c.getColumnIndex("paid_amount");
		c.getString(indexAmt);

		int indexPayStatus = c.getColumnIndex("paystatus");
		String pstatus = c.getString(indexPayStatus);

		int indexStatus = c.getColumnIndex("appstatus");
		String status = c.getString(indexStatus);

		int indexpaidAmt = c.getColumnIndex("paid_amount");
		int pamt = c.getInt(indexpaidAmt);

		int indexActualAmt = c.getColumnIndex("service_amount");
		int Actamt = c.getInt(indexActualAmt);
		// Discount is the service amount minus the amount paid, e.g. 500 and 400 give "Fees: Rs.
		// 400 / Discount: Rs. 100"; a zero payment reads "Free", and no discount shows only the
		// fee.
		int discount = Actamt - pamt;

		mHolder.tvDocname.setText(sername);

		mHolder.tvPayStatus.setText("Payment Status: "+pstatus);

		if(discount > 0){	
			if (pamt > 0) {
				mHolder.tvDisc.setText("Fees: Rs. "+pamt+" / Discount: Rs. "+discount);
			}else if (pamt == 0) {
				mHolder.tvDisc.setText("Fees: Free  / Discount: Rs. "+discount);
			}
		} else {
			mHolder.tvDisc.setText("Fees: Rs. "+pamt);
		}
		
		mHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.appointment_doctor_color));
		// Without a parsed date, show the raw values and hide the day/month/year fields
		if(formattedDOB == null){
			mHolder.tvTime.setText(serDate+" "+serTime);
			
			mHolder.tvDay.setVisibility(View.INVISIBLE);
			mHolder.tvMonth.setVisibility(View.INVISIBLE);
			mHolder.tvYear.setVisibility(View.INVISIBLE);
		}
		else{
			mHolder.tvTime.setText("Time: "+serTime);
			
			// Splitting on "-" yields day, month abbreviation and year for the three date views.
			String[] separatedTime = formattedDOB.split("-"); 

			// Visibility is reset each time because a recycled row may have had these views hidden
			// by a failed parse.
			mHolder.tvDay.setVisibility(View.VISIBLE);
			mHolder.tvMonth.setVisibility(View.VISIBLE);
			mHolder.tvYear.setVisibility(View.VISIBLE);
			
			mHolder.tvDay.setText(separatedTime[0]);

			mHolder.tvMonth.setText(separatedTime[1]);

			mHolder.tvYear.setText(separatedTime[2]);

		}


		// Status codes 1, 2 and 3 are Pending, Confirmed and Completed; any other value shows
		// Cancelled with the completed icon.
		if (status.equalsIgnoreCase("1")) {
			mHolder.ivIcon.setImageResource(R.drawable.service_pending);
			mHolder.tvStatus.setText("Status: Pending");
		}else if (status.equalsIgnoreCase("2")) {
			mHolder.ivIcon.setImageResource(R.drawable.service_cofirme);
			mHolder.tvStatus.setText("Status: Confirmed");
		}else if (status.equalsIgnoreCase("3")) {
			mHolder.ivIcon.setImageResource(R.drawable.service_completed);
			mHolder.tvStatus.setText("Status: Completed");
		}else {
			mHolder.ivIcon.setImageResource(R.drawable.service_completed);
			mHolder.tvStatus.setText("Status: Cancelled");
		}

	}

}
