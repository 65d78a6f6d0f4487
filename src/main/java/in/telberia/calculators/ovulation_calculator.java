/*
 * Computes a fertile window and a due date from a period date and a chosen cycle length. Each
 * getter finds the cycle length's position in the cycle_days string array resource and maps it to
 * a day offset through add. The window starts at that offset, ends four days later, and the due
 * date sits 266 days after the window ends. setCycle must run before any getter, since the getters
 * need its Context.
 */
package in.telberia.calculators;

import android.content.Context;

import in.telberia.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ovulation_calculator {
    private Date last_period_date, StartDate, DueDate, EndDate;
    private Context context;
    private String cycle_length;
    /**
     * Offsets run from 4 to 29, so position i gives i + 4 days. The resource array must list cycle
     * lengths in the same order as this table.
     */
    private int[] add = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};

    private SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    public void setCycle(Date last_period_date, String cycle_length, Context mContext) {
        this.last_period_date = last_period_date;
        this.cycle_length = cycle_length;
        this.context = mContext;
    }

    public String getStartDate() {
        String date;
        StartDate = new Date();
        Calendar c = Calendar.getInstance();
        StartDate = last_period_date;
        c.setTime(StartDate);
        String[] leaves_array = context.getResources().getStringArray(R.array.cycle_days);
        List<String> leaves_list = Arrays.asList(leaves_array);
        // A cycle length missing from the array gives -1, and add[-1] then throws
        // ArrayIndexOutOfBoundsException. Any position past 25 throws the same way.
        int val = leaves_list.indexOf(cycle_length);
        int f_val = add[val];
        c.add(Calendar.DATE, f_val);
        date = "" + sdf1.format(c.getTime());
        return date;
    }

    public String getDueDate()
    {
        String date;
        DueDate = new Date();
        Calendar c = Calendar.getInstance();
        DueDate = last_period_date;
        c.setTime(DueDate);
        String[] leaves_array = context.getResources().getStringArray(R.array.cycle_days);
        List<String> leaves_list = Arrays.asList(leaves_array);
        int val = leaves_list.indexOf(cycle_length);
        int f_val = add[val];
        // For example, position 10 gives an offset of 14, so the due date is 14 + 4 + 266 = 284
        // days after the period date.
        c.add(Calendar.DATE, f_val+4+266);
        date = ""+sdf1.format(c.getTime());
        return date;
    }

    public String getEndDate()
    {
        String date;
        EndDate = new Date();
        Calendar c = Calendar.getInstance();
        EndDate = last_period_date;
        c.setTime(EndDate);
        String[] leaves_array = context.getResources().getStringArray(R.array.cycle_days);
        List<String> leaves_list = Arrays.asList(leaves_array);
        int val = leaves_list.indexOf(cycle_length);
        int f_val = add[val];
        c.add(Calendar.DATE, f_val+4);
        date = ""+sdf1.format(c.getTime());
        return date;
    }
}
