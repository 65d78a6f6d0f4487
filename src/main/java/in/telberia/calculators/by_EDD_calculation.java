/*
 * Starts from a due date, steps back 40 weeks to the period date, then derives the conception date
 * and today's gestational age from it. getLMP_Date stores the period date in LMP_DATE for the
 * other getters, so the call order is setEDD_date, then getLMP_Date, then the rest.
 */
package in.telberia.calculators;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class by_EDD_calculation {
    private Date EDD_date;
    private Date LMP_DATE = new Date();
    private SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    public void setEDD_date(Date EDD_date)
    {
        this.EDD_date = EDD_date;
    }

    public String getLMP_Date()
    {
        Calendar c = Calendar.getInstance();
        c.setTime(EDD_date);
        c.add(Calendar.WEEK_OF_YEAR, -40);
        LMP_DATE = c.getTime();
        String date =""+ sdf1.format(c.getTime());
        return date;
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

    public String get_EGA()
    {
        Date Today = new Date();
        long diff = Today.getTime() - LMP_DATE.getTime();
        // Java division truncates toward zero, so a period date in the future yields negative
        // weeks and days, such as -1 weeks and -3 days for 10 days ahead.
        long diffD = diff / (1000 * 60 * 60 * 24);
        int WeekCGA = (int) (diffD / 7);
        int DayCGA = (int) (diffD % 7);

        String CGA = WeekCGA+" weeks , "+DayCGA+" days";
        return CGA;
    }

}
