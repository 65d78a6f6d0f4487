/*
 * Lists stored health records from a cursor, one row per record, showing the check time and only
 * the measurement panel that matches the adapter's fixed type code. newView inflates the row and
 * fills a HealthRecordHolder with its views, and bindView reuses that holder from the view tag.
 * Both hand the current cursor row to updateView, which writes the text and sets each of the eight
 * panels visible or gone. updateView also collapses the whole row when every panel is gone. Each
 * row's edit icon opens PHRPagerActivity for that record's id while the network is online.
 */
package in.telberia.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.PHRPagerActivity;
import in.telberia.R;
import in.telberia.holders.HealthRecordHolder;
import in.telberia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HealthecordListAdapter extends CursorAdapter {
    private Context context;
    /**
     * Record category chosen by the caller and fixed for the adapter's life: 1 height and weight,
     * 2 blood sugar, 3 activity, 4 blood pressure, 5 pulse, 6 temperature. The same value is sent
     * on as the phrtype extra, and other values change no panel.
     */
    private int type;

    public HealthecordListAdapter(Context context, Cursor c, int type) {
        // autoRequery is false, so the list does not refresh itself when the data changes; the
        // caller must supply a new cursor.
        super(context, c, false);
        this.context = context;
        this.type = type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached as the tag in newView, so a recycled row needs no view lookups;
        // updateView then rewrites text and visibility for the current record.
        HealthRecordHolder mHolder = (HealthRecordHolder) view.getTag();
        updateView(cursor, mHolder, context);
        view.setTag(mHolder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent because the list attaches it; every view is looked up once
        // here and kept in the holder for later binds.
        View convertView = View.inflate(context, R.layout.item_health_record, null);
        HealthRecordHolder mHolder = new HealthRecordHolder();
        mHolder.main_lay=(LinearLayout)convertView.findViewById(R.id.main_lay);
        mHolder.tvDate=(TextView)convertView.findViewById(R.id.RecordOn);
        mHolder.tvHeight = (TextView) convertView.findViewById(R.id.height_value);
        mHolder.tvWeight = (TextView) convertView.findViewById(R.id.weight_value);
        mHolder.tvSugar = (TextView) convertView.findViewById(R.id.sugar_value);
        mHolder.tvSystolic = (TextView) convertView.findViewById(R.id.sbp_value);
        mHolder.tvDysystolic= (TextView) convertView.findViewById(R.id.dbp_value);
        mHolder.tvPulse = (TextView) convertView.findViewById(R.id.pulse_value);
        mHolder.tvTemp = (TextView) convertView.findViewById(R.id.temp_value);
        mHolder.tvActivity = (TextView) convertView.findViewById(R.id.activity_value);
        mHolder.EdtImg = (ImageView) convertView.findViewById(R.id.edt_record_img);
        mHolder.lay1 = (LinearLayout) convertView.findViewById(R.id.hint1_layout);
        mHolder.lay2 = (LinearLayout) convertView.findViewById(R.id.hint2_layout);
        mHolder.lay3 = (LinearLayout) convertView.findViewById(R.id.hint3_layout);
        mHolder.lay4 = (LinearLayout) convertView.findViewById(R.id.hint4_layout);
        mHolder.lay5 = (LinearLayout) convertView.findViewById(R.id.hint5_layout);
        mHolder.lay6 = (LinearLayout) convertView.findViewById(R.id.hint6_layout);
        mHolder.lay7 = (LinearLayout) convertView.findViewById(R.id.hint7_layout);
        mHolder.lay8 = (LinearLayout) convertView.findViewById(R.id.hint8_layout);
        updateView(cursor, mHolder, context);
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * Reads the cursor at its current position, which CursorAdapter has already moved to the row
     * being shown, so this method must not leave it moved.
     */
    private void updateView(Cursor c, HealthRecordHolder mHolder, Context context) {
        int phrid = c.getColumnIndex("phrid");
        // Held as final so the click listener below keeps the id of the row it was bound for, even
        // after the cursor moves on.
        final int PhrId=c.getInt(phrid);

        int date = c.getColumnIndex("checked_date");
        String Date=c.getString(date);

        int time = c.getColumnIndex("checked_time");
        String Time = c.getString(time);

        // The stored yyyy-MM-dd date and HH:mm:ss time are rewritten as day with short month and a
        // 12-hour clock, e.g. a time of 14:05:00 becomes 02:05 PM. Both output patterns end in a
        // space, so the label carries extra spaces inside the brackets.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            SimpleDateFormat date_format = new SimpleDateFormat("dd-MMM ",Locale.getDefault());
            String formattedDOB =date_format.format(sdf1.parse(Date));

            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat time_format = new SimpleDateFormat("hh:mm a ", Locale.getDefault());
            String formattedTime = time_format.format(sdf2.parse(Time));
            mHolder.tvDate.setText("( "+formattedDOB+" "+formattedTime+" )");
        }catch (Exception e){
            e.printStackTrace();
            mHolder.tvDate.setText(Date + " " + Time);
        }

        if (type==1){
            try {
                int height = c.getColumnIndex("height");
                int height_unit = c.getColumnIndex("height_unit");
                String Height = c.getString(height);
                final int HeightUnit = c.getInt(height_unit);
                // The unit column holds a 1-based index into the height string array, so unit 1
                // picks element 0. A unit of 0 or one past the array's end throws, and the catch
                // hides the panel.
                String Height_Unit = context.getResources().getStringArray(R.array.height)[HeightUnit - 1];
                mHolder.tvHeight.setText(Height + " " + Height_Unit);
                // Shown first, then hidden when the value is blank or exactly "0", so zero counts
                // as not recorded. A null value throws on trim and also ends up hidden through the
                // catch.
                mHolder.lay1.setVisibility(View.VISIBLE);
                if (Height.trim().length() == 0 || Height == null || Height.equalsIgnoreCase("0")) {
                    mHolder.lay1.setVisibility(View.GONE);
                }
            }catch (Exception e){
                mHolder.lay1.setVisibility(View.GONE);
            }
            try {
                int weight = c.getColumnIndex("weight");
                int weight_unit = c.getColumnIndex("weight_unit");
                String Weight = c.getString(weight);
                final int WeightUnit = c.getInt(weight_unit);
                String Weight_Unit = context.getResources().getStringArray(R.array.weight)[WeightUnit-1];
                mHolder.tvWeight.setText(Weight+" "+Weight_Unit);
                mHolder.lay2.setVisibility(View.VISIBLE);
                if (Weight.trim().length() == 0 || Weight == null || Weight.equalsIgnoreCase("0")) {
                    mHolder.lay2.setVisibility(View.GONE);
                }
            }catch (Exception e){
                mHolder.lay2.setVisibility(View.GONE);
            }
            // The other panels are hidden explicitly because the row view may be recycled from a
            // record of the kind that showed them.
            mHolder.lay3.setVisibility(View.GONE);
            mHolder.lay4.setVisibility(View.GONE);
            mHolder.lay5.setVisibility(View.GONE);
            mHolder.lay6.setVisibility(View.GONE);
            mHolder.lay7.setVisibility(View.GONE);
            mHolder.lay8.setVisibility(View.GONE);
        }else if (type==2){
            try {
                int sugar = c.getColumnIndex("blood_sugar");
                int sugar_unit = c.getColumnIndex("sugar_unit");
                int sugar_check_at = c.getColumnIndex("sugar_check");
                c.getColumnIndex("check_with");
                String Sugar = c.getString(sugar);
                final int SugarUnit = c.getInt(sugar_unit);
                // Sugar unit and check time are both 1-based indexes into their string arrays. The
                // label reads value, unit, then the check time in brackets, and either index out
                // of range hides the panel.
                String Sugar_Unit = context.getResources().getStringArray(R.array.sugar)[SugarUnit - 1];
                final int SugarCheckAt = c.getInt(sugar_check_at);
                final String Sugar_Check_At = context.getResources().getStringArray(R.array.sugar_at)[SugarCheckAt - 1];
                mHolder.tvSugar.setText(Sugar + " " + Sugar_Unit+" "+"("+Sugar_Check_At+")");
                mHolder.lay3.setVisibility(View.VISIBLE);
                if (Sugar.trim().length() == 0 || Sugar == null || Sugar.equalsIgnoreCase("0")) {
                    mHolder.lay3.setVisibility(View.GONE);
                }
            }catch (Exception e){
                mHolder.lay3.setVisibility(View.GONE);
                e.printStackTrace();
            }
            mHolder.lay1.setVisibility(View.GONE);
            mHolder.lay2.setVisibility(View.GONE);
            mHolder.lay4.setVisibility(View.GONE);
            mHolder.lay5.setVisibility(View.GONE);
            mHolder.lay6.setVisibility(View.GONE);
            mHolder.lay7.setVisibility(View.GONE);
            mHolder.lay8.setVisibility(View.GONE);
        }else if (type==3){
            try {
                int activity = c.getColumnIndex("daily_activity");
                int activity_type = c.getColumnIndex("activity_type");
                String Activity = c.getString(activity);
                final int ActivityType = c.getInt(activity_type);
                String Activity_Type = context.getResources().getStringArray(R.array.activity)[ActivityType - 1];
                mHolder.tvActivity.setText(Activity+" "+Activity_Type);
                // Activity uses lay8, and the same blank, "0" and bad-index rules as height apply.
                mHolder.lay8.setVisibility(View.VISIBLE);
                if (Activity.trim().length() == 0 || Activity == null || Activity.equalsIgnoreCase("0")) {
                    mHolder.lay8.setVisibility(View.GONE);
                }
            }catch (Exception e){
                mHolder.lay8.setVisibility(View.GONE);
            }
            mHolder.lay1.setVisibility(View.GONE);
            mHolder.lay2.setVisibility(View.GONE);
            mHolder.lay3.setVisibility(View.GONE);
            mHolder.lay4.setVisibility(View.GONE);
            mHolder.lay5.setVisibility(View.GONE);
            mHolder.lay6.setVisibility(View.GONE);
            mHolder.lay7.setVisibility(View.GONE);
        }else if (type==4){
            // Blood pressure has no try block and a fixed unit. Here the null test comes first, so
            // a null reading sets the text "null mm/hg" and then hides lay4.
            int systolic = c.getColumnIndex("bp_systolic");
            mHolder.tvSystolic.setText(c.getString(systolic) + " mm/hg");
            mHolder.lay4.setVisibility(View.VISIBLE);
            if (c.getString(systolic) == null || c.getString(systolic).trim().length() == 0 || c.getString(systolic).equalsIgnoreCase("0")) {
                mHolder.lay4.setVisibility(View.GONE);
            }
            // The second pressure value is read from the bp_disambiguation column and shown in
            // lay5 under the same rules.
            int disystolic = c.getColumnIndex("bp_disambiguation");
            mHolder.tvDysystolic.setText(c.getString(disystolic) + " mm/hg");
            mHolder.lay5.setVisibility(View.VISIBLE);
            if (c.getString(disystolic) == null || c.getString(disystolic).trim().length() == 0 || c.getString(disystolic).equalsIgnoreCase("0")) {
                mHolder.lay5.setVisibility(View.GONE);
            }
            mHolder.lay1.setVisibility(View.GONE);
            mHolder.lay2.setVisibility(View.GONE);
            mHolder.lay3.setVisibility(View.GONE);
            mHolder.lay6.setVisibility(View.GONE);
            mHolder.lay7.setVisibility(View.GONE);
            mHolder.lay8.setVisibility(View.GONE);
        }else if (type==5){
            int pulse = c.getColumnIndex("pulse");
            mHolder.tvPulse.setText(c.getString(pulse)+" BPM");
            mHolder.lay6.setVisibility(View.VISIBLE);
            if (c.getString(pulse) == null || c.getString(pulse).trim().length() == 0 || c.getString(pulse).equalsIgnoreCase("0")) {
                mHolder.lay6.setVisibility(View.GONE);
            }
            mHolder.lay1.setVisibility(View.GONE);
            mHolder.lay2.setVisibility(View.GONE);
            mHolder.lay3.setVisibility(View.GONE);
            mHolder.lay4.setVisibility(View.GONE);
            mHolder.lay5.setVisibility(View.GONE);
            mHolder.lay7.setVisibility(View.GONE);
            mHolder.lay8.setVisibility(View.GONE);
        }else	if (type==6){
            // Temperature always carries the °F suffix; no unit column is read for it.
            int temp = c.getColumnIndex("temperature");
            mHolder.tvTemp.setText(c.getString(temp)+" °F");
            mHolder.lay7.setVisibility(View.VISIBLE);
            if (c.getString(temp) == null || c.getString(temp).trim().length() == 0 || c.getString(temp).equalsIgnoreCase("0")) {
                mHolder.lay7.setVisibility(View.GONE);
            }
            mHolder.lay1.setVisibility(View.GONE);
            mHolder.lay2.setVisibility(View.GONE);
            mHolder.lay3.setVisibility(View.GONE);
            mHolder.lay4.setVisibility(View.GONE);
            mHolder.lay5.setVisibility(View.GONE);
            mHolder.lay6.setVisibility(View.GONE);
            mHolder.lay8.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so a recycled icon opens the record now shown, not
        // the one it first held.
        mHolder.EdtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap is ignored and nothing is shown to the user.
                if (Util.isNetworkOnline(context)) {
                    try {
                        Intent intent = new Intent(context, PHRPagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK lets the launch work when the adapter's context is not an
                        // Activity. CLEAR_TOP closes activities above an existing PHRPagerActivity
                        // in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("phrtype", type);
                        // The id is sent as a String, not an int, so the receiver must read it
                        // with getStringExtra.
                        intent.putExtra("phrid", "" + PhrId);
                        context.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // When no panel is visible, such as a type-1 record with both height and weight blank, the
        // whole row collapses and leaves no gap. Otherwise it is shown again, which a recycled row
        // that was collapsed needs.
        if (mHolder.lay1.getVisibility()==View.GONE && mHolder.lay2.getVisibility()==View.GONE &&
                mHolder.lay3.getVisibility()==View.GONE && mHolder.lay4.getVisibility()==View.GONE &&
                mHolder.lay5.getVisibility()==View.GONE && mHolder.lay6.getVisibility()==View.GONE &&
                mHolder.lay7.getVisibility()==View.GONE && mHolder.lay8.getVisibility()==View.GONE ){
            mHolder.main_lay.setVisibility(View.GONE);
        } else {
            mHolder.main_lay.setVisibility(View.VISIBLE);
        }
    }
}
