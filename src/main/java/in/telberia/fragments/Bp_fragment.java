/*
 * Collects a systolic and a diastolic blood pressure value in two text fields and mirrors each
 * edit into a BpClss model that getBpDetails returns. A text watcher on each field stores the text
 * and colours it by range. Focus and tap handlers move the highlight between the two surrounding
 * layouts. When a "phrid" extra is present, the saved reading is loaded into the fields. Setting
 * that text fires the watchers, so loaded values are coloured the same way as typed ones.
 */
package in.telberia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.phrclass.BpClss;

public class Bp_fragment extends Fragment {
	
	private View view;
	private EditText et_systolic;
	private EditText et_diastolic;
	
	
	/**
	 * Updated on every keystroke by the watchers, and also set directly when a saved reading is
	 * loaded.
	 */
	private BpClss bp_calss;
	
	LinearLayout sistolic_lay;
	LinearLayout diastolic_lay;
	
	
	private int Anim_height = 300 ;
	private String phrid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.fragment_bp, container, false);
		
		et_systolic=(EditText) view.findViewById(R.id.et_systolic);
		et_diastolic=(EditText) view.findViewById(R.id.et_diastolic);		
		
		sistolic_lay=(LinearLayout)view.findViewById(R.id.systolic_lay);
		diastolic_lay=(LinearLayout)view.findViewById(R.id.diastolic_lay);
		
		
		sistolic_lay.setOnClickListener(ClickListener);
		diastolic_lay.setOnClickListener(ClickListener);
		
		bp_calss=new BpClss();
		
		
		
		// The highlight is applied on focus gain and focus loss alike, since hasFocus is not
		// checked.
		et_systolic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg);
			}
		});
		
		et_diastolic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg);
				
			}
		});
		
		
		et_systolic.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The model always receives the raw text, including an empty string when the field
				// is cleared.
				bp_calss.setSbp(s.toString());
				
				// An empty field leaves the previous colour in place.
				if(bp_calss.getSbp().length()>0){
					
					// Above 140 is red, 120 to 140 is "beer", and below 120 is green; for example
					// "130" shows in "beer".
					if(Integer.parseInt(bp_calss.getSbp())>140){
						
						et_systolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.red));
					}else if(Integer.parseInt(bp_calss.getSbp())>=120){
						
						et_systolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.beer));
					}else{
						
						et_systolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.green));
					}
				}
				
				
			}
		});
		
		
		// Diastolic mirrors the systolic watcher with its own thresholds.
		et_diastolic.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				bp_calss.setDbp(s.toString());
				
				if(bp_calss.getDbp().length()>0){
					
					// Above 90 is red, 80 to 90 is "beer", and below 80 is green; for example "85"
					// shows in "beer".
					if(Integer.parseInt(bp_calss.getDbp())>90){
						
						et_diastolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.red));
					}else if(Integer.parseInt(bp_calss.getDbp())>=80){
						
						et_diastolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.beer));
					}else{
						
						et_diastolic.setTextColor(Bp_fragment.this.getResources().getColor(R.color.green));
					}
				}
				
				
			}
		});
		
		
		
		phrid=getActivity().getIntent().getExtras().getString("phrid");
		       
		// Only a non-blank phrid loads a saved reading; otherwise the fields start empty.
		if (phrid.trim().length() > 0) {
			int PHRID = Integer.parseInt(phrid);
	
			Cursor c = DbManager.getInstance(
					getActivity().getApplicationContext()).getBPItem(PHRID);
	
			updateData(c);
			c.close();
	
		}
	
		return view;
	}

	
	/**
	 * Fills the model and fields from the first row; an empty cursor leaves both untouched.
	 */
	private void updateData(Cursor c) {
	
		if (c.moveToFirst()) {
	
			int SYSTOLIC = c.getColumnIndex("bp_systolic");
			String sbp = c.getString(SYSTOLIC);
			bp_calss.setSbp(sbp);
			// setText triggers the watcher, which stores the same value again and applies the
			// range colour.
			et_systolic.setText(c.getString(SYSTOLIC));
			
			// The diastolic value is read from the "bp_disambiguation" column.
			int DIASTOLIC = c.getColumnIndex("bp_disambiguation");
			String dbp = c.getString(DIASTOLIC);
			bp_calss.setDbp(dbp);
			et_diastolic.setText(c.getString(DIASTOLIC));
			
			
		}
	
	}
	

	
	
	
	/**
	 * Tapping a layout moves focus into its field, highlights it, and asks for the soft keyboard.
	 */
	final View.OnClickListener ClickListener =new View.OnClickListener() {
	
		
		@Override
		public void onClick(View v) {
			
			if (v==sistolic_lay) {
				
				et_systolic.requestFocus();
				
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg);						
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(et_systolic, InputMethodManager.SHOW_IMPLICIT);
				
			}
			else if (v==diastolic_lay) {				
				
				et_diastolic.requestFocus();
				
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg);								
				
				InputMethodManager diastolic = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				diastolic.showSoftInput(et_diastolic, InputMethodManager.SHOW_IMPLICIT);
				
			}
			else if (v==et_systolic) {
				
				// This branch and the next run only if this listener is set on the fields
				// themselves; onCreateView registers it only on the two layouts.
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg);
				
			}
			
			else if (v==et_diastolic) {
				
				diastolic_lay.setBackgroundResource(R.drawable.edt_bg_select);
				sistolic_lay.setBackgroundResource(R.drawable.edt_bg);
				
			}
			
			
		}
	};
	
	
	/**
	 * Returns the live model rather than a snapshot.
	 */
	public BpClss getBpDetails() {
		return bp_calss;
	}


}
