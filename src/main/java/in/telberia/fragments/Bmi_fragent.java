/*
 * Lets the user pick a height and a weight on scroll wheels and keeps the picks in a
 * BmiBusinessClass that other code reads through getBmiDetails. On creation it fills that model
 * and the two text fields from the database. It loads one saved record when a "phrid" extra is
 * given, and otherwise only the height from the first BMI row. Tapping a field opens its wheel
 * panel and sets findSelect, which tells the shared change listeners which side to update. The
 * listeners also share wheel1_array, which holds whichever number list the left wheel shows, so
 * updateStatus can turn the wheel position back into text.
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
import in.telberia.phrclass.BmiBusinessClass;
import in.telberia.wheel.ArrayWheelAdapter;
import in.telberia.wheel.OnWheelChangedListener;
import in.telberia.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class Bmi_fragent extends Fragment {

	private View view;
	private WheelView Wheel_h1;
	private WheelView Wheel_h2;

	private WheelView Wheel_w1;
	private WheelView Wheel_w2;

	private TextView tv_height;
	private TextView tv_weight;

	/**
	 * Shared by the height and weight number wheels; it always holds the labels of whichever left
	 * wheel was set up last, and updateStatus indexes it by that wheel's position.
	 */
	private String wheel1_array[];
	private String wheel_height_unit_array[];
	private String wheel_weight_unit_array[];
	private String wheel_feet_array[];

	private LinearLayout height_WheelDialog;
	private LinearLayout weight_WheelDialog;
	private BmiBusinessClass bmi_class;
	private int findSelect; // 1= height 2= weight

	/**
	 * Labels "0" to "599", where the label at index i is the number i, so a stored whole number
	 * can be used directly as a wheel position.
	 */
	private ArrayList<String> weight_;
	private String phrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_bmi, container, false);

		tv_height = (TextView) view.findViewById(R.id.tv_height);
		tv_weight = (TextView) view.findViewById(R.id.tv_weight);

		height_WheelDialog = (LinearLayout) view
				.findViewById(R.id.height_wheel_dialog);
		weight_WheelDialog = (LinearLayout) view
				.findViewById(R.id.weight_wheel_dialog);

		height_WheelDialog.setVisibility(View.GONE);
		weight_WheelDialog.setVisibility(View.GONE);

		tv_height.setOnClickListener(ClickListener);
		tv_weight.setOnClickListener(ClickListener);

		Wheel_h1 = (WheelView) view.findViewById(R.id.h1);
		Wheel_h2 = (WheelView) view.findViewById(R.id.h2);

		Wheel_w1 = (WheelView) view.findViewById(R.id.w1);
		Wheel_w2 = (WheelView) view.findViewById(R.id.w2);

		weight_ = new ArrayList<String>();

		for (int i = 0; i < 600; i++) {
			weight_.add("" + i);
		}

		bmi_class = new BmiBusinessClass();

		wheel_height_unit_array = new String[getResources().getStringArray(
				R.array.height).length];
		wheel_height_unit_array = getResources().getStringArray(R.array.height);

		wheel_weight_unit_array = new String[getResources().getStringArray(
				R.array.weight).length];
		wheel_weight_unit_array = getResources().getStringArray(R.array.weight);

		
		
		//here we checking phrid & setting value

		phrid = getActivity().getIntent().getExtras().getString("phrid");

		// A blank phrid skips the single-record lookup; a non-numeric one makes parseInt throw.
		if (phrid.trim().length() > 0) {
			int PHRID = Integer.parseInt(phrid);

			Cursor c = DbManager.getInstance(
					getActivity().getApplicationContext()).getBMIItem(PHRID);

			updateData(c);
			c.close();

		} else {
			
			// Without a phrid only the height is prefilled, from the first row of the list; the
			// weight field stays empty.
			Cursor c= DbManager.getInstance(getActivity().getApplicationContext()).getBMIList();
			updateHeight(c);
			c.close();
			
		}

		return view;
	}

	/**
	 * Copies height and weight from the first row into bmi_class and the text fields; an empty
	 * cursor changes nothing.
	 */
	private void updateData(Cursor c) {

		if (c.moveToFirst()) {

			// Set Height Value

			try {

				int HEIGHT = c.getColumnIndex("height");
				int HEIGHT_UNIT = c.getColumnIndex("height_unit");

				String height = c.getString(HEIGHT);
				bmi_class.setHeight(height);

				// Units are stored 1-based, so unit 1 maps to index 0 of R.array.height; a unit of
				// 0 gives index -1 and throws, landing in the catch.
				String height_unit = c.getInt(HEIGHT_UNIT) + "";
				bmi_class.setHeight_unit(height_unit);

				String Height_Unit = getResources().getStringArray(
						R.array.height)[c.getInt(HEIGHT_UNIT) - 1];
				tv_height.setText(height + " " + Height_Unit);

				// A null height already threw inside trim and was cleared by the catch; an empty
				// or "0" height shows as a blank field. The model keeps the values set above even
				// when the text is cleared.
				if (height.trim().length() == 0 || height == null
						|| height.equalsIgnoreCase("0")) {
					tv_height.setText("");					
				}

			} catch (Exception e) {
				// Any failure in reading or formatting leaves the field blank rather than partly
				// filled.
				tv_height.setText("");
			}

			try {

				// Set Weight Value

				int WEIGHT = c.getColumnIndex("weight");
				int WEIGHT_UNIT = c.getColumnIndex("weight_unit");

				String weight = c.getString(WEIGHT);
				bmi_class.setWeight(weight);

				String weight_unit = c.getInt(WEIGHT_UNIT) + "";
				bmi_class.setWeight_unit(weight_unit);

				String Weight_Unit = getResources().getStringArray(
						R.array.weight)[c.getInt(WEIGHT_UNIT) - 1];
				tv_weight.setText(weight + " " + Weight_Unit);

				if (weight.trim().length() == 0 || weight == null
						|| weight.equalsIgnoreCase("0")) {
					tv_weight.setText("");					
				}

			} catch (Exception e) {
				tv_weight.setText("");
			}

		}

	}
	
	/**
	 * Same as the height half of updateData, used when only a list cursor is available.
	 */
	private void updateHeight(Cursor c){
		
		if (c.moveToFirst()) {
			
			// Set Height Value
			
			try {
				
				int HEIGHT = c.getColumnIndex("height");
				int HEIGHT_UNIT = c.getColumnIndex("height_unit");

				String height = c.getString(HEIGHT);
				bmi_class.setHeight(height);

				String height_unit = c.getInt(HEIGHT_UNIT) + "";
				bmi_class.setHeight_unit(height_unit);

				String Height_Unit = getResources().getStringArray(
						R.array.height)[c.getInt(HEIGHT_UNIT) - 1];
				tv_height.setText(height + " " + Height_Unit);

				if (height.trim().length() == 0 || height == null
						|| height.equalsIgnoreCase("0")) {
					tv_height.setText("");					
				}
				
			} catch (Exception e) {
				tv_height.setText("");
			}
			
			
		}
		
	}

	/**
	 * Shows the 0–599 list on the left height wheel and moves it to the stored height, since index
	 * equals value.
	 */
	private void initWheelHeight() {

		wheel1_array = new String[weight_.size()];
		wheel1_array = weight_.toArray(wheel1_array);

		Wheel_h1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				wheel1_array));

		try {
			if (bmi_class.getHeight() != null
					&& !bmi_class.getHeight().equalsIgnoreCase("")
					&& !bmi_class.getHeight().equalsIgnoreCase("0")) {
				// A height such as "5'6" or "170.5" makes parseInt throw, so the catch falls back
				// to 150.
				Wheel_h1.setCurrentItem(Integer.parseInt(bmi_class.getHeight()));
			} else {
				Wheel_h1.setCurrentItem(150);
			}

		} catch (Exception e) {
			Wheel_h1.setCurrentItem(150);
		}

	}

	
	/**
	 * Switches the left height wheel to the feet labels and selects the stored height by exact
	 * string match, else position 55.
	 */
	private void initWheelHeightInFeet() {

		wheel1_array = new String[getResources().getStringArray(R.array.feet).length];
		wheel1_array = getResources().getStringArray(R.array.feet);

		Wheel_h1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				getResources().getStringArray(R.array.feet)));
		
		if (bmi_class.getHeight() != null
				&& !bmi_class.getHeight().equalsIgnoreCase("")
				&& !bmi_class.getHeight().equalsIgnoreCase("0")) {
			if(Arrays.asList(getResources().getStringArray(R.array.feet)).indexOf(
					bmi_class.getHeight())!=-1){
				
				Wheel_h1.setCurrentItem(Arrays.asList(getResources().getStringArray(R.array.feet)).indexOf(
						bmi_class.getHeight()));
				
			} else {
				Wheel_h1.setCurrentItem(55);
			}

		}
		else {
			Wheel_h1.setCurrentItem(55);
		}

	}
	
	/**
	 * Sets the unit wheel to the stored 1-based unit minus one (unit "2" selects index 1), else
	 * index 0. It then attaches the change listeners to both height wheels.
	 */
	private void initWheelHeightUnit() {

		Wheel_h2.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				getResources().getStringArray(R.array.height)));

		if (bmi_class.getHeight_unit() != null
				&& !bmi_class.getHeight_unit().equalsIgnoreCase("")
				&& !bmi_class.getHeight_unit().equalsIgnoreCase("0")) {
			Wheel_h2.setCurrentItem(Integer.parseInt(bmi_class.getHeight_unit()) - 1);

		} else {
			Wheel_h2.setCurrentItem(0);
		}

		// Listeners are attached here, after the current items are set, so those first positions
		// do not pass through updateStatus from this call.
		Wheel_h1.addChangingListener(wheel1ChangedListener);
		Wheel_h2.addChangingListener(wheel2ChangedListener);
	}
	
	

	/**
	 * Weight uses the same 0–599 labels and overwrites wheel1_array with them.
	 */
	private void initWheelWeight() {

		wheel1_array = new String[weight_.size()];
		wheel1_array = weight_.toArray(wheel1_array);

		Wheel_w1.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				wheel1_array));

		if (bmi_class.getWeight() != null
				&& !bmi_class.getWeight().equalsIgnoreCase("")
				&& !bmi_class.getWeight().equalsIgnoreCase("0")) {
			// The stored weight is parsed as a double and truncated, so "72.8" selects position
			// 72.
			Wheel_w1.setCurrentItem((int) Double.parseDouble(bmi_class.getWeight()));

		} else {
			Wheel_w1.setCurrentItem(70);
		}


	}

	/**
	 * Mirrors initWheelHeightUnit for the weight unit wheel and attaches the listeners to both
	 * weight wheels.
	 */
	private void initWheelWeightUnit() {

		Wheel_w2.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				getResources().getStringArray(R.array.weight)));


		if (bmi_class.getWeight_unit() != null
				&& !bmi_class.getWeight_unit().equalsIgnoreCase("")
				&& !bmi_class.getWeight_unit().equalsIgnoreCase("0")) {
			Wheel_w2.setCurrentItem(Integer.parseInt(bmi_class.getWeight_unit()) - 1);

		} else {
			Wheel_w2.setCurrentItem(0);
		}

		Wheel_w1.addChangingListener(wheel1ChangedListener);
		Wheel_w2.addChangingListener(wheel2ChangedListener);
	}

	/**
	 * Fires for either number wheel; findSelect decides whether height or weight is rewritten.
	 */
	private final OnWheelChangedListener wheel1ChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateStatus();
		}
	};

	/**
	 * On a unit wheel change it swaps the number list before refreshing. Height index 1 switches
	 * to feet and index 0 to the 0–599 list. For weight only index 0 reloads its list, so other
	 * weight units keep the current numbers.
	 */
	private final OnWheelChangedListener wheel2ChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// The single & evaluates both comparisons but gives the same result as && here.
			if ((newValue == 1) & findSelect == 1) {
				initWheelHeightInFeet();
			} else if ((newValue == 0) & findSelect == 1) {
				initWheelHeight();
				
			} else if ((newValue == 0) & findSelect == 2) {
				initWheelWeight();
				
			}

			
			updateStatus();
		}
	};

	/**
	 * Rebuilds the selected field's text and model from the current wheel positions. For example,
	 * height wheel at 170 and unit wheel at 0 give "170 " plus the first height label, with unit
	 * "1" stored.
	 */
	private void updateStatus() {

		try {

			if (findSelect == 1) {

				tv_height.setText(wheel1_array[getWheel(R.id.h1)
						.getCurrentItem()]);

				bmi_class.setHeight(wheel1_array[getWheel(R.id.h1)
						.getCurrentItem()]);

				tv_height
						.append(" "
								+ wheel_height_unit_array[getWheel(R.id.h2)
										.getCurrentItem()]);

				// The wheel index is 0-based and the stored unit is 1-based, matching the "- 1"
				// used when reading it back.
				int heightUnit = getWheel(R.id.h2).getCurrentItem() + 1;
				bmi_class.setHeight_unit(heightUnit + "");

			} else if (findSelect == 2) {

				tv_weight.setText(wheel1_array[getWheel(R.id.w1)
						.getCurrentItem()]);

				bmi_class.setWeight(wheel1_array[getWheel(R.id.w1)
						.getCurrentItem()]);

				tv_weight
						.append(" "
								+ wheel_weight_unit_array[getWheel(R.id.w2)
										.getCurrentItem()]);

				int weightUnit = getWheel(R.id.w2).getCurrentItem() + 1;
				bmi_class.setWeight_unit(weightUnit + "");

			}

		} catch (Exception e) {
			// An index outside wheel1_array or the unit array is only logged, leaving the field
			// and model as they were.
			e.printStackTrace();
		}

	}

	/**
	 * Looks the wheel up again in the inflated layout by id; these ids are the same views held in
	 * the Wheel_ fields.
	 */
	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	/**
	 * Both fields share this listener, and the tapped view decides which panel and wheels are set
	 * up.
	 */
	final View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == tv_height) {

				tv_height.setBackgroundResource(R.drawable.edt_bg_select);
				tv_weight.setBackgroundResource(R.drawable.edt_bg);

				// The net effect is that the height panel is visible and the weight panel hidden.
				if (height_WheelDialog.getVisibility() == View.GONE) {
					height_WheelDialog.setVisibility(View.VISIBLE);
					weight_WheelDialog.setVisibility(View.GONE);
				}
				if (weight_WheelDialog.getVisibility() == View.VISIBLE) {
					height_WheelDialog.setVisibility(View.GONE);
				}

				// Set before the wheels are initialised, so any change callback they trigger
				// updates the height side.
				findSelect = 1;
				// A stored unit of "2" means the feet list; a missing or other unit uses the 0–599
				// list.
				if (bmi_class.getHeight_unit()==null) {
					initWheelHeight();
				} else {
					if (bmi_class.getHeight_unit()
							.equalsIgnoreCase("2")) {
						initWheelHeightInFeet();

					} else {
						initWheelHeight();
					}
				}

				initWheelHeightUnit();
				
				// An empty field gets the same default the wheels fall back to, so text, model and
				// wheel positions agree at 150 with unit 1.
				if (tv_height.getText().toString().length() == 0) {
					
					tv_height.setText("150 Cm");
					bmi_class.setHeight("150");
					bmi_class.setHeight_unit("1");
				}

			} else if (v == tv_weight) {

				tv_weight.setBackgroundResource(R.drawable.edt_bg_select);
				tv_height.setBackgroundResource(R.drawable.edt_bg);

				if (weight_WheelDialog.getVisibility() == View.GONE) {
					weight_WheelDialog.setVisibility(View.VISIBLE);
					height_WheelDialog.setVisibility(View.GONE);
				}

				if (height_WheelDialog.getVisibility() == View.VISIBLE) {
					weight_WheelDialog.setVisibility(View.GONE);
				}

				// Set before initialising the weight wheels, so any change callback they trigger
				// updates the weight side.
				findSelect = 2;
				initWheelWeight();
				initWheelWeightUnit();
				
				// Defaults to 70 with unit 1, matching the weight wheel's fallback position 70 and
				// unit index 0.
				if (tv_weight.getText().toString().length() == 0) {
					
					tv_weight.setText("70 Kg");
					bmi_class.setWeight("70");
					bmi_class.setWeight_unit("1");

				}

			}

		}
	};

	/**
	 * Returns the live model, so the caller sees every wheel change made up to that moment.
	 */
	public BmiBusinessClass getBmiDetails() {
		
		return bmi_class;
		
	}

}
