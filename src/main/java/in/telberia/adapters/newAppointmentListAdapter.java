/*
 * Shows appointments from a list as rows with doctor name, reason, a 12-hour time and the date
 * split into day, month and year fields. getView inflates a fresh row on each call, gathers its
 * views into a holder and passes it with the model to updateView. updateView reformats the stored
 * time and date strings and falls back to the raw text when either fails to parse.
 */
package in.telberia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.data.AppointmentModel;
import in.telberia.holders.AppListHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class newAppointmentListAdapter extends BaseAdapter{

	public  Context context;
	public  ArrayList<AppointmentModel> arrayList;
	
	public  newAppointmentListAdapter(Context context,
			ArrayList<AppointmentModel> arrayLists) {
		
		this.context=context;
		arrayList=arrayLists;
	}

	@Override
	public int getCount() {

		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored; each call inflates a new row and builds a new holder.
		AppListHolder mHolder = new AppListHolder();

		View view = View.inflate(context, R.layout.appointment_me_adapter,
				null);

		mHolder.tvDocname = (TextView) view.findViewById(R.id_aptlst.item_doc);
		mHolder.tvStatus = (TextView) view.findViewById(R.id_aptlst.item_status);
		mHolder.tvReason = (TextView) view.findViewById(R.id_aptlst.item_reason);
		mHolder.ivIcon = (ImageView) view.findViewById(R.id_aptlst.item_img);
		
		mHolder.tvTime = (TextView) view.findViewById(R.id.time_tv);
		mHolder.tvDay = (TextView) view.findViewById(R.id.date_tv);
		mHolder.tvMonth = (TextView) view.findViewById(R.id.month_tv);
		mHolder.tvYear = (TextView) view.findViewById(R.id.year_tv);

		AppointmentModel appointmentModel = arrayList.get(position);

		updateView(appointmentModel, mHolder);
		view.setTag(mHolder);
		
		return view;
	}

	
	private void updateView(AppointmentModel aptmodel, AppListHolder mHolder) {

		String formattedDOB=null;
		String formattedTime=null;
		
		/*convert 24 hour time to 12 hour format */		
		try {
			// Parses a 24-hour value such as 14:05 and formats it as 02:05 followed by the
			// locale's PM marker; a ParseException leaves formattedTime null.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			
			formattedTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(sdf.parse(aptmodel.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		/*convert date format*/		
		try {
			 // Turns day/month/year digits into day, abbreviated month name and four-digit year
			 // joined by dashes; a failure leaves formattedDOB null.
			 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
			 formattedDOB = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(sdf.parse(aptmodel.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String dispname=aptmodel.getDoctor();
		
		// A blank name or the literal text null, ignoring case and surrounding spaces, shows as
		// Doctor TBA.
		if((dispname.trim().length()==0)||(dispname.trim().equalsIgnoreCase("null"))){
			dispname="Doctor TBA";
		}
		
		mHolder.tvReason.setText(aptmodel.getProcedure());
		mHolder.tvDocname.setText(dispname);
		mHolder.tvStatus
				.setTextColor(context.getResources().getColor(R.color.appointment_doctor_color));
		// Status text and icon are hidden for every row, though the status colour is still set.
		mHolder.tvStatus.setVisibility(View.GONE);
		mHolder.ivIcon.setVisibility(View.GONE);
		
		if((formattedDOB!=null) && (formattedTime!=null)){
				mHolder.tvTime.setText(formattedTime);
				
				// Splitting on dashes yields day, month and year in that order, matching the
				// dd-MMM-yyyy pattern above.
				String [] separatedTime=formattedDOB.split("-");
				
				mHolder.tvDay.setVisibility(View.VISIBLE);
				mHolder.tvMonth.setVisibility(View.VISIBLE);
				mHolder.tvYear.setVisibility(View.VISIBLE);
				
				mHolder.tvDay.setText(separatedTime[0]);
				mHolder.tvMonth.setText(separatedTime[1]);
				mHolder.tvYear.setText(separatedTime[2]);
		}
		else{
			// When either value failed to parse, the raw date and time go into the time field and
			// the split fields turn invisible, keeping their layout space.
			mHolder.tvTime.setText(aptmodel.getDate()+" "+aptmodel.getTime());
			
			mHolder.tvDay.setVisibility(View.INVISIBLE);
			mHolder.tvMonth.setVisibility(View.INVISIBLE);
			mHolder.tvYear.setVisibility(View.INVISIBLE);
		}
	}
}
