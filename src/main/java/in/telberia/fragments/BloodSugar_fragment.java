/*
 * Edits one blood sugar reading (its value, unit, time of check, and whether it came from a lab or
 * a glucometer), all held in a BloodSugarClass that the host reads through getGulcoseDetails. When
 * the launching intent carries a non-blank phrid, the stored record is loaded through DbManager to
 * fill both the fields and the model. Tapping the value field opens a panel with a value wheel and
 * a unit wheel, and tapping the time field opens a panel with the time wheel. Wheel listeners
 * write each selection back to the text fields and the model, storing unit and time as 1-based
 * codes for 0-based wheel positions.
 */
package in.telberia.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.phrclass.BloodSugarClass;
import in.telberia.wheel.ArrayWheelAdapter;
import in.telberia.wheel.OnWheelChangedListener;
import in.telberia.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class BloodSugar_fragment extends Fragment {

	private View view;
	private TextView tv_blood_sugar,tv_sugar_at;
	private RadioButton Lab, Glucometer;
	/**
	 * Parallel lists of 600 labels: the mg/dL list holds "0" to "599", and the mmol list holds the
	 * same index divided by ten as a float, e.g. index 55 gives "5.5" and index 0 gives "0.0".
	 */
	private ArrayList<String> Sugar_mgdl,Sugar_mmol;
	private BloodSugarClass blood_sugar_class;
	private WheelView Wheel1, Wheel2, Wheel3;
	private String[] wheel1_array,wheel2_array,wheel3_array;
	private int Anim_height=300,dialog_height=200;
	private LinearLayout bloodSugar_WheelDialog, bloodSugar_at_WheelDialog;
	
	private String phrid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bloodsugar, container,false);
		blood_sugar_class=new BloodSugarClass();
		tv_blood_sugar=(TextView)view.findViewById(R.id.tv_blood_sugar);
		tv_sugar_at= (TextView)view.findViewById(R.id.tv_blood_sugar_at);
		Lab=(RadioButton)view.findViewById(R.id.Lab);
		// A new reading defaults to Lab, stored as check-with code "1", until a saved record says
		// otherwise.
		Lab.setChecked(true);
		blood_sugar_class.setSugarCheckWith("1");
		Glucometer=(RadioButton)view.findViewById(R.id.Glucometer);
		bloodSugar_WheelDialog=(LinearLayout)view.findViewById(R.id.sugar_wheel_dialog);
		bloodSugar_at_WheelDialog=(LinearLayout)view.findViewById(R.id.sugar_at_wheel_dialog);

		
		tv_blood_sugar.setOnClickListener(ClickListener);
		tv_sugar_at.setOnClickListener(ClickListener);
		Lab.setOnClickListener(ClickListener);
		Glucometer.setOnClickListener(ClickListener);
		view.setOnClickListener(ClickListener);
		
		Wheel1= (WheelView)view.findViewById(R.id.p1);
		Wheel2= (WheelView)view.findViewById(R.id.p2);
		Wheel3= (WheelView)view.findViewById(R.id.p3);	
		Sugar_mgdl=new ArrayList<String>();
		Sugar_mmol=new ArrayList<String>();
		for(int i=0;i<600;i++){
			Sugar_mgdl.add(""+i);
			Sugar_mmol.add(""+(float)i/10);
		}
		wheel1_array=new String[Sugar_mgdl.size()];
		wheel1_array = Sugar_mgdl.toArray(wheel1_array);
		// Label arrays indexed by wheel position: wheel2_array gives the unit labels and
		// wheel3_array the time-of-check labels shown in the text fields.
		wheel2_array=new String[getResources().getStringArray(R.array.sugar).length];
		wheel2_array=getResources().getStringArray(R.array.sugar);
		wheel3_array=new String[getResources().getStringArray(R.array.sugar_at).length];
		wheel3_array=getResources().getStringArray(R.array.sugar_at);
		
		// The launching intent must carry extras with a "phrid" string. A blank value means a new
		// reading; anything else is parsed as the record id, and the cursor is closed in finally
		// whatever updateData does.
		phrid=getActivity().getIntent().getExtras().getString("phrid");
		if(phrid.trim().length()>0){
			int PHRID=Integer.parseInt(phrid);
			Cursor c= DbManager.getInstance(getActivity().getApplicationContext()).getBloodSugarItem(PHRID);
			try{
				updateData(c);
			}finally{
				c.close();
			}
		}
		
		return view;
	}
	/**
	 * Only the first row is read. Unit and time columns hold 1-based codes, so each is reduced by
	 * one to pick its label; a unit code of 2 shows index 1 of the sugar array. Check-with 1
	 * selects Lab and any other code selects Glucometer. A blank or "0" sugar clears both text
	 * fields. Any exception, such as a code of 0 giving index -1, clears them too, while model
	 * values set before it stay.
	 */
	private void updateData(Cursor c) {

		boolean moveToFirst = c.moveToFirst();
		try {

			if (moveToFirst) {
				final int SUGAR = c.getColumnIndex("blood_sugar");
				final int SUGAR_UNIT = c.getColumnIndex("sugar_unit");
				final int SUGAR_CHECK_AT= c.getColumnIndex("sugar_check");
				final int SUGAR_CHECK_WITH = c.getColumnIndex("check_with");
			
				String sugar= c.getString(SUGAR);
				blood_sugar_class.setSugar(sugar);
				String sugar_unit= ""+ c.getInt(SUGAR_UNIT);
				blood_sugar_class.setSugarUnit(sugar_unit);
				String Sugar_Unit= getResources().getStringArray(R.array.sugar)[c.getInt(SUGAR_UNIT)-1];
				
				String sugar_check_at= ""+ c.getInt(SUGAR_CHECK_AT);
				blood_sugar_class.setSugarCheckAt(sugar_check_at);
				String Sugar_Check_At= getResources().getStringArray(R.array.sugar_at)[c.getInt(SUGAR_CHECK_AT)-1];
				
				String sugar_check_with= ""+ c.getInt(SUGAR_CHECK_WITH);
				blood_sugar_class.setSugarCheckWith(sugar_check_with);
				if(sugar_check_with.equalsIgnoreCase("1")){
					Lab.setChecked(true);Glucometer.setChecked(false);
				}else{
					Glucometer.setChecked(true);Lab.setChecked(false);
				}
					
				tv_blood_sugar.setText(sugar+" "+Sugar_Unit);
				tv_sugar_at.setText(Sugar_Check_At);
				if ((sugar.trim().length()==0)||(sugar==null)|| sugar.equalsIgnoreCase("0")) {
					tv_blood_sugar.setText("");
					tv_sugar_at.setText("");		
				}
			}
		} catch (Exception e) {
			tv_blood_sugar.setText("");
			tv_sugar_at.setText("");
		}
	}
	private final OnWheelChangedListener Wheel1ChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateSugar();
		}
	};
	/**
	 * Unit position 1, the second unit label, switches the value wheel to the mmol list and any
	 * other position to mg/dL, matching the click handler, which treats stored unit "2" as mmol.
	 */
	private final OnWheelChangedListener WheelUnitChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(newValue==1){
				initsugarMmol();
			}else{
				initSugarMg();
			}	
			
			updateSugar();
		}
	};
/**
 * In the mg/dL list the position equals the value, so a stored "120" selects item 120. A blank or
 * "0" value starts at 100, and a value that does not parse as an integer, such as "5.5" from the
 * mmol list, falls back to 150.
 */
private void initSugarMg(){
	wheel1_array=new String[Sugar_mgdl.size()];
	wheel1_array = Sugar_mgdl.toArray(wheel1_array);
	Wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel1_array));
	Wheel1.addChangingListener(Wheel1ChangedListener);
	try{
		if((blood_sugar_class.getSugar()!=null)&&(!blood_sugar_class.getSugar().equalsIgnoreCase(""))&&(!blood_sugar_class.getSugar().equalsIgnoreCase("0"))){
			Wheel1.setCurrentItem(Integer.parseInt(blood_sugar_class.getSugar()));
		}else{
			Wheel1.setCurrentItem(100);
		}
	}catch(Exception e){
		Wheel1.setCurrentItem(150);
	}
}
/**
 * The stored value is found by exact string match among the mmol labels, so "5.5" selects index
 * 55; a blank or "0" value starts at index 50, which is "5.0".
 */
private void initsugarMmol(){
	wheel1_array=new String[Sugar_mmol.size()];
	wheel1_array = Sugar_mmol.toArray(wheel1_array);
	Wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),wheel1_array));
	Wheel1.addChangingListener(Wheel1ChangedListener);
	if((blood_sugar_class.getSugar()!=null)&&(!blood_sugar_class.getSugar().equalsIgnoreCase(""))&&(!blood_sugar_class.getSugar().equalsIgnoreCase("0"))){
		Wheel1.setCurrentItem(Arrays.asList(wheel1_array).indexOf(blood_sugar_class.getSugar()));
	}else{
		Wheel1.setCurrentItem(50);
	}
}
/**
 * The stored 1-based unit code becomes position code minus one, e.g. "2" selects position 1; null,
 * blank or "0" selects position 0.
 */
private void initsugarUnit(){
	Wheel2.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),getResources().getStringArray(R.array.sugar)));
	if(blood_sugar_class.getSugarUnit()==null){
		Wheel2.setCurrentItem(0);
	}
	Wheel2.addChangingListener(WheelUnitChangedListener);
	if((blood_sugar_class.getSugarUnit()!=null)&&(!blood_sugar_class.getSugarUnit().equalsIgnoreCase(""))&&(!blood_sugar_class.getSugarUnit().equalsIgnoreCase("0"))){
		Wheel2.setCurrentItem((Integer.parseInt(blood_sugar_class.getSugarUnit()))-1);
	}else{
		Wheel2.setCurrentItem(0);
	}
}
/**
 * Stored time codes map to position code minus one in the same way; null, blank, "0" or the text
 * "null" end on position 0.
 */
private void initsugar_at(){
	Wheel3.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),getResources().getStringArray(R.array.sugar_at)));
	Wheel3.addChangingListener(wheelTakenchangedListener);
	if((blood_sugar_class.getSugarCheckAt()!=null)&&(!blood_sugar_class.getSugarCheckAt().equalsIgnoreCase(""))&&(!blood_sugar_class.getSugarCheckAt().equalsIgnoreCase("0"))&&(!blood_sugar_class.getSugarCheckAt().equalsIgnoreCase("null"))){
		Wheel3.setCurrentItem((Integer.parseInt(blood_sugar_class.getSugarCheckAt()))-1);
	}else{
		Wheel3.setCurrentItem(1);
		Wheel3.setCurrentItem(0);
	}
}
	private final OnWheelChangedListener wheelTakenchangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateSugarAt();
		}
	};
	/**
	 * Lab and Glucometer act as a pair, each unchecking the other and writing "1" or "0" as the
	 * check-with code. Taps on the root view match no branch and do nothing.
	 */
	final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v==Lab){
				Glucometer.setChecked(false);blood_sugar_class.setSugarCheckWith("1");
			}else if(v==Glucometer){
				Lab.setChecked(false);blood_sugar_class.setSugarCheckWith("0");
			}else if(v==tv_blood_sugar){
				tv_blood_sugar.setBackgroundResource(R.drawable.edt_bg_select);
				tv_sugar_at.setBackgroundResource(R.drawable.edt_bg);
				bloodSugar_WheelDialog.setVisibility(View.VISIBLE);
				bloodSugar_at_WheelDialog.setVisibility(View.GONE);
				Wheel3.setVisibility(View.VISIBLE);
				initsugarUnit();
				// With no stored unit, or any unit other than "2", the value wheel loads the mg/dL
				// list.
				if (blood_sugar_class.getSugarUnit()==null) {
					initSugarMg();
				}else{
					if (blood_sugar_class.getSugarUnit().equalsIgnoreCase("2")) {
						initsugarMmol();
					}else{
						initSugarMg();
					}
				}
			}else if(v==tv_sugar_at){
				tv_blood_sugar.setBackgroundResource(R.drawable.edt_bg);
				tv_sugar_at.setBackgroundResource(R.drawable.edt_bg_select);
				bloodSugar_at_WheelDialog.setVisibility(View.VISIBLE);
				bloodSugar_WheelDialog.setVisibility(View.GONE);
				initsugar_at();
			}
		}
		
	};


	  
	/**
	 * The text joins the value label with the unit label, and the unit is stored as position plus
	 * one, e.g. position 1 becomes "2". On any exception the text is cleared, and so are the
	 * value, unit and check-with in the model.
	 */
	private void updateSugar(){
		try{
			tv_blood_sugar.setText(wheel1_array[getWheel(R.id.p1).getCurrentItem()]);
			blood_sugar_class.setSugar(wheel1_array[getWheel(R.id.p1).getCurrentItem()]);
			tv_blood_sugar.append(" "+wheel2_array[getWheel(R.id.p2).getCurrentItem()]);
			int c=(getWheel(R.id.p2).getCurrentItem())+1;
			blood_sugar_class.setSugarUnit(""+c);
		}catch (Exception e) {
			tv_blood_sugar.setText("");
			blood_sugar_class.setSugar("");
			blood_sugar_class.setSugarUnit("");
			blood_sugar_class.setSugarCheckWith("");
		}
	}
	
	/**
	 * The time code is stored as position plus one, mirroring the minus one applied when a record
	 * is loaded.
	 */
	private void updateSugarAt(){
		try{
			tv_sugar_at.setText(wheel3_array[getWheel(R.id.p3).getCurrentItem()]);
			int e= (getWheel(R.id.p3).getCurrentItem())+1	;
			blood_sugar_class.setSugarCheckAt(""+e);
		}catch (Exception e) {
			e.printStackTrace();
			tv_sugar_at.setText("");
			blood_sugar_class.setSugarCheckAt("");
		}
	}
	/**
	 * Looks the wheel up by id in the inflated view on each call; p1, p2 and p3 are the same views
	 * held in Wheel1, Wheel2 and Wheel3.
	 */
	private WheelView getWheel(int id){
		return (WheelView) view.findViewById(id);
	}
	
	/**
	 * Returns the same instance the listeners keep updating, so the host sees later edits without
	 * calling again.
	 */
	public BloodSugarClass getGulcoseDetails(){
		return blood_sugar_class;
	}
	
}
