/*
 * Derives pregnancy dates from a last menstrual period date: the due date 40 weeks later, a
 * conception date 14 days later, and the gestational age reached today. setLMP_date must run
 * first, because every getter dereferences LMP_Date and throws NullPointerException without it.
 */
package in.telberia.calculators;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class bY_LMP_calculation {
    private Date LMP_Date;
    private SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    public void setLMP_date(Date LMP_date) {
        this.LMP_Date = LMP_date;
    }

    public String getEDD_date()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(LMP_Date);
        // Forty weeks is 280 days, so the due date lands 280 days after the period date.
        c.add(Calendar.WEEK_OF_YEAR, 40);
        String date1 = ""+sdf1.format(c.getTime());
        return date1;
    }

    public String getConception_date()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(LMP_Date);
        c.add(Calendar.DATE, 14);
        String date2 = ""+sdf1.format(c.getTime());
        return date2;
    }

    public String get_EGA()
    {
        Date Today = new Date();
        long diff = Today.getTime() - LMP_Date.getTime();
        // Dividing by 86,400,000 ms truncates partial days. For example, 100 elapsed days gives
        // "14 weeks , 2 days".
        long diffD = diff / (1000 * 60 * 60 * 24);
        int WeekCGA = (int) (diffD / 7);
        int DayCGA = (int) (diffD % 7);

        String CGA = WeekCGA+" weeks , "+DayCGA+" days";
        return CGA;
    }
}
