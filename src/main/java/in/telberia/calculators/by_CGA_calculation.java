/*
 * Works back from a gestational age in days to the period date, then forward to the due and
 * conception dates. getLMP_Date stores the period date in LMP_DATE, which the other two getters
 * read, so it must run first. Before that call, they count from the moment the object was created.
 */
package in.telberia.calculators;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class by_CGA_calculation {
    private int days;
    Date LMP_DATE = new Date();
    private SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    public void setDays(int days)
    {
        this.days = days;
    }

    public String getLMP_Date()
    {
        Calendar c = Calendar.getInstance();
        Date Today = new Date();
        c.setTime(Today);
        // For example, days = 98 puts the period date 98 days before today, so the due date falls
        // 182 days ahead.
        c.add(Calendar.DATE, -days);
        LMP_DATE = c.getTime();
        String date =""+ sdf1.format(c.getTime());
        return date;
    }

    public String getEDD_Date()
    {
        Date Today2 = new Date();
        Calendar c1 = Calendar.getInstance();
        c1.setTime(LMP_DATE);
        c1.add(Calendar.WEEK_OF_YEAR, 40);
        Date date1 = c1.getTime();
        String date2 =""+ sdf1.format(c1.getTime());
        return date2;
    }

    public String getConception_Date()
    {
        Date Today3 = new Date();
        Calendar s1 = Calendar.getInstance();
        s1.setTime(LMP_DATE);
        s1.add(Calendar.DATE, 14);
        Date date2 = s1.getTime();
        String date3 =""+ sdf1.format(s1.getTime());
        return date3;
    }

}
