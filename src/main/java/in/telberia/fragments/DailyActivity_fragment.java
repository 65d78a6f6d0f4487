/*
 * Shows a form with two fields, an activity type and an activity time, and fills a
 * DailyActivityClass from wheel pickers that the caller reads through getActivityDetails. Tapping
 * a field highlights it, shows its own wheel panel and hides the other one. The type wheel stores
 * a 1-based index. The time uses two wheels: an amount wheel whose list changes between minutes
 * and hours when the unit wheel changes, and the unit wheel itself. When created, the fragment
 * takes the "phrid" extra from the host activity's intent and, if it is not blank, fills both
 * fields from the saved database row.
 */
package in.telberia.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.phrclass.DailyActivityClass;
import in.telberia.wheel.ArrayWheelAdapter;
import in.telberia.wheel.OnWheelChangedListener;
import in.telberia.wheel.WheelView;

public class DailyActivity_fragment extends Fragment{
	
	private TextView tv_activity, tv_activity_time;
	private View view;
	private LinearLayout activity_WheelDialog,activity_time_WheelDialog;
	private WheelView Wheel1, Wheel2, Wheel3;
	/**
	 * wheel1_array holds the current amount labels (minutes or hours), wheel2_array the unit
	 * labels and wheel3_array the activity names; the time arrays stay null until the time field
	 * is first tapped.
	 */
	private String wheel1_array[],wheel2_array[],wheel3_array[];
	private String phrid;
	
	private DailyActivityClass activity_class;
	
/**
 * Unit index 1 loads the hour list and index 0 the minute list, each starting at item 0; any other
 * index keeps the current list. updateStatus then rewrites the time text from the new selection.
 */
private final OnWheelChangedListener timeUnitChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(newValue == 1){
				
				initActivityhour();
				
			}else if(newValue == 0){
				
				initActivitymin();
				
			}
			updateStatus();
		}
	};
	
	
	private final OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			
			updateStatus();
			
		}
	};
	
	private final OnWheelChangedListener ActivityChangedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
					
			// The label is shown with a leading space, and the stored type is the index plus one,
			// so the third entry (index 2) is saved as "3".
			tv_activity.setText(" "+wheel3_array[getWheel(R.id.p3).getCurrentItem()]);
			// activity types are stored 1-based
			int type = getWheel(R.id.p3).getCurrentItem()+1;
			String daily_act_type = ""+type;
			activity_class.setActivityType(daily_act_type);
			
		}
	};
	
	
	final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(v == tv_activity){
				
				tv_activity.setBackgroundResource(R.drawable.edt_bg_select);
				tv_activity_time.setBackgroundResource(R.drawable.edt_bg);
				
				activity_WheelDialog.setVisibility(View.VISIBLE);
				activity_time_WheelDialog.setVisibility(View.GONE);
				initActivities();
				
			}else if (v == tv_activity_time){
				
				tv_activity_time.setBackgroundResource(R.drawable.edt_bg_select);
				tv_activity.setBackgroundResource(R.drawable.edt_bg);
				
				activity_time_WheelDialog.setVisibility(View.VISIBLE);
				activity_WheelDialog.setVisibility(View.GONE);
				// Both arrays are null only before the first tap, so the time wheels and their
				// listeners are set up once and later taps keep the current selection.
				if(wheel1_array == null && wheel2_array == null){
				initActivitymin();
				initActivitytimeUnit();
				}

			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_daily_activity, container,false);
		
		
		activity_class=new DailyActivityClass();
		
		tv_activity = (TextView) view.findViewById(R.id.tv_activity);
		tv_activity_time = (TextView) view.findViewById(R.id.tv_activity_time);
		activity_WheelDialog = (LinearLayout) view.findViewById(R.id.activities_wheel_dialog);
		activity_time_WheelDialog = (LinearLayout) view.findViewById(R.id.activity_time_wheel_dialog);
		
		tv_activity.setOnClickListener(ClickListener);
		tv_activity_time.setOnClickListener(ClickListener);
		
		Wheel1 = (WheelView) view.findViewById(R.id.p1);
		Wheel2 = (WheelView) view.findViewById(R.id.p2);
		Wheel3 = (WheelView) view.findViewById(R.id.p3);
		
		// Needs the host intent to carry extras with a "phrid" string; a blank value skips
		// loading, so both fields start empty.
		Bundle bundle=getActivity().getIntent().getExtras();
		phrid=bundle.getString("phrid");
		
		if(phrid.trim().length()>0){
			// A value that is not blank but not numeric makes parseInt throw NumberFormatException
			// here.
			int PHRID=Integer.parseInt(phrid);
			Cursor c=DbManager.getInstance(getActivity().getApplicationContext()).getActivityItem(PHRID);
			updateData(c);
			c.close();
		}
				
		return view;
	}
	
	/**
	 * Reads only the first row. activity_class is updated before the name lookup, so if the lookup
	 * throws (a stored type of 0 gives index -1) the fields are cleared but the object keeps the
	 * values it already read. A stored type of 2 shows the second entry of R.array.activity.
	 */
	private void updateData(Cursor c) {
		if(c.moveToFirst()){
			
			int ACTIVITY = c.getColumnIndex("daily_activity");
			int ACTIVITY_TYPE = c.getColumnIndex("activity_type");
		
		
		
	try {

			String daily_activity_time=c.getString(ACTIVITY);
			activity_class.setActivityTime(daily_activity_time);
			
			String daily_act_type=""+c.getInt(ACTIVITY_TYPE);
			activity_class.setActivityType(daily_act_type);
			
			String Activity_Type = getResources().getStringArray(R.array.activity)[c.getInt(ACTIVITY_TYPE)-1];
			tv_activity.setText(Activity_Type);
			tv_activity_time.setText(daily_activity_time);
			
			// A blank stored time clears both displayed fields but leaves the values in
			// activity_class as they were read.
			if(daily_activity_time.trim().length()==0 || daily_activity_time==null || daily_activity_time.equalsIgnoreCase("")){
				tv_activity.setText("");
				tv_activity_time.setText("");	
				}
			
			
		
		} catch (Exception e) {
			tv_activity.setText("");
			tv_activity_time.setText("");
		}
	}
}
	
/**
 * The shown text puts a space between amount and unit, but the stored time joins them with none.
 * Both time arrays must already be loaded.
 */
private void updateStatus() 
	{
		
		tv_activity_time.setText(wheel1_array[getWheel(R.id.p1).getCurrentItem()]);
		tv_activity_time.append(" "+wheel2_array[getWheel(R.id.p2).getCurrentItem()]);
		
		String activity_time=""+wheel1_array[getWheel(R.id.p1).getCurrentItem()]+wheel2_array[getWheel(R.id.p2).getCurrentItem()];
		
		activity_class.setActivityTime(activity_time);
	}	

/**
 * Looks the wheel up in the inflated view each time; p1, p2 and p3 are the same views as Wheel1,
 * Wheel2 and Wheel3.
 */
private WheelView getWheel(int id) 
	{
		return (WheelView) view.findViewById(id);
	}


private void initActivities() {
	
	
	wheel3_array = new String[getResources().getStringArray(R.array.activity).length];
	wheel3_array = getResources().getStringArray(R.array.activity);
	
	Wheel3.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel3_array));
	Wheel3.addChangingListener(ActivityChangedListener);
	
	// A saved type other than blank or "0" selects index type-1. Otherwise the wheel is moved to 1
	// and back to 0, so its item changes even if it already sat at 0 and the first entry ends up
	// selected.
	if(activity_class.getActivity() != null  && !activity_class.getActivity().equalsIgnoreCase("") && !activity_class.getActivity().equalsIgnoreCase("0")){
	Wheel3.setCurrentItem(Integer.parseInt(activity_class.getActivity())-1);
	
	}else{
		
		Wheel3.setCurrentItem(1);
		Wheel3.setCurrentItem(0);
				
	}
}

	/**
	 * Resets to item 0 so the amount index stays within the new, possibly shorter list.
	 */
	private void initActivitymin() 
	{
		wheel1_array = new String[getResources().getStringArray(R.array.activity_time_min).length];
		wheel1_array = getResources().getStringArray(R.array.activity_time_min);
		Wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel1_array));
		Wheel1.setCurrentItem(0);
	}
	
	private void initActivityhour() 
	{
		wheel1_array = new String[getResources().getStringArray(R.array.activity_time_hour).length];
		wheel1_array = getResources().getStringArray(R.array.activity_time_hour);
		Wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel1_array));
		Wheel1.setCurrentItem(0);
	}
	
	
	/**
	 * Expects wheel1_array to be loaded already, as the click listener does by calling
	 * initActivitymin first. Moving Wheel1 to 1 and back to 0 after the listeners are attached
	 * lets changedListener1 run updateStatus and fill the time text.
	 */
	private void initActivitytimeUnit() {
		
			wheel2_array = new String[getResources().getStringArray(R.array.time).length];
			wheel2_array = getResources().getStringArray(R.array.time);
			Wheel2.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel2_array));
			Wheel1.addChangingListener(changedListener1);
			Wheel2.addChangingListener(timeUnitChangedListener);
			
			Wheel1.setCurrentItem(1);
			Wheel1.setCurrentItem(0);
			
}
	
	/**
	 * Returns the same object the wheels keep updating, so the caller sees the latest selection.
	 */
	public DailyActivityClass getActivityDetails(){
		
		return activity_class;
	}

}
