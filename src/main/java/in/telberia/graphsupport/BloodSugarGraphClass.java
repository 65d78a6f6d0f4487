/*
 * Builds the AChartEngine renderer and dataset for a blood sugar chart over time with two series,
 * Fasting and PostMeal. getRenderer styles the chart and adds two series renderers. getDataset
 * reads readings from a cursor, splits them by check type and parses them into two time series.
 * AChartEngine pairs renderers with series by index, so both methods must add them in the same
 * order: the beer-coloured renderer draws Fasting and the blue_sub one draws PostMeal. The four
 * list fields are rebuilt on each getDataset call.
 */
package in.telberia.graphsupport;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

import in.telberia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BloodSugarGraphClass {

    /**
     * These are parallel lists: index i of each date list belongs with index i of its sugar list,
     * and the two grow together in getDataset.
     */
    private ArrayList<String> fasting_date_lst;
    private ArrayList<String> fasting_sugar_lst;
    private ArrayList<String> post_bf_date_lst;
    private ArrayList<String> post_bf_sugar_lst;


    /**
     * This method is used to configure the XYMultipleSeriesRenderer for the graph.
     * @return  XYMultipleSeriesRenderer object.
     */
    public XYMultipleSeriesRenderer getRenderer(Context context)
    {
            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
            renderer.setApplyBackgroundColor(true);
            // Display the Grid (default: false)
            renderer.setShowGrid(true);
            renderer.setYLabelsAlign(Paint.Align.LEFT);
            // Y Axis Title
            renderer.setYTitle("mg/dl");
            // Axis Color Setting
            renderer.setAxesColor(Color.BLACK);
            renderer.setLabelsColor(Color.BLACK);
            // Text Color Settings
            renderer.setXLabelsColor(Color.BLACK);
            // Index 0 is the first Y-axis scale, the only one this chart uses.
            renderer.setYLabelsColor(0,Color.BLACK);
            // X axis labels
            renderer.setXLabels(6);
            // Y axis labels
            renderer.setYLabels(5);
            int Border_color = context.getResources().getColor(R.color.border_color);
            renderer.setGridColor(Border_color);
            int WhiteColor = context.getResources().getColor(R.color.white);
            renderer.setMarginsColor(WhiteColor);
            // Graph Line settings using XYSeriesRenderer
            XYSeriesRenderer r = new XYSeriesRenderer();
            int BeerColor = context.getResources().getColor(R.color.beer);
            r.setColor(BeerColor);
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);
            XYSeriesRenderer r1 = new XYSeriesRenderer();
            int Blue_subColor = context.getResources().getColor(R.color.blue_sub);
            r1.setColor(Blue_subColor);
            r1.setPointStyle(PointStyle.CIRCLE);
            r1.setFillPoints(true);
            renderer.setZoomButtonsVisible(true);
            // Sizes follow screen density in three tiers: exactly 1.5, above 1.5 up to 3, and
            // above 3. Any lower value keeps the library defaults. For example, a density of 2.0
            // takes the middle tier, giving labels of size 30 and lines of width 6.
            double density = context.getResources().getDisplayMetrics().density;
            if(density == 1.5) {
                renderer.setChartTitleTextSize(30);
                renderer.setAxisTitleTextSize(20);
                renderer.setLabelsTextSize(20);
                renderer.setLegendTextSize(20);
                // Margins are given in top, left, bottom, right order.
                renderer.setMargins(new int[]{10, 30, 10, 10});
                renderer.setPointSize(6);
                r.setLineWidth(4);
                r1.setLineWidth(4);
            }
            else if(density > 1.5 && density <= 3){
                renderer.setChartTitleTextSize(50);
                renderer.setAxisTitleTextSize(30);
                renderer.setLabelsTextSize(30);
                renderer.setLegendTextSize(30);
                renderer.setMargins(new int[]{20, 50, 70, 20});
                renderer.setPointSize(8);
                r.setLineWidth(6);
                r1.setLineWidth(6);
            }
            else if(density > 3){
                renderer.setChartTitleTextSize(70);
                renderer.setAxisTitleTextSize(50);
                renderer.setLabelsTextSize(50);
                renderer.setLegendTextSize(50);
                renderer.setMargins(new int[]{30, 90, 110, 40});
                renderer.setPointSize(10);
                r.setLineWidth(8);
                r1.setLineWidth(8);
            }
            // Added in this order to match the order of the series in getDataset.
            renderer.addSeriesRenderer(r);
            renderer.addSeriesRenderer(r1);
            return renderer;
    }

    /**
     * This method is used to configure the XYMultipleSeriesDataset for the graph.
     * @return  XYMultipleSeriesDataset object.
     */
    public XYMultipleSeriesDataset getDataset(Cursor c)
    {
        fasting_sugar_lst = new ArrayList<>();
        fasting_date_lst = new ArrayList<>();
        post_bf_sugar_lst = new ArrayList<>();
        post_bf_date_lst = new ArrayList<>();

        // moveToNext reads from the cursor's current position, so a freshly queried cursor is read
        // in full from its first row.
        while (c.moveToNext()){
            if(c != null && c.getCount() > 0){
                int sugar = c.getColumnIndex("blood_sugar_mg");
                String Sugar = c.getString(sugar);
                int sugar_at = c.getColumnIndex("sugar_check");
                int Sugar_At = c.getInt(sugar_at);
                int date = c.getColumnIndex("checked_date");
                int time = c.getColumnIndex("checked_time");
                String Date = c.getString(date)+" "+c.getString(time);
                // Null or blank values, "0" and the text "null" are skipped, so rows without a
                // reading are not plotted.
                if(Sugar!=null && Sugar.trim().length()!= 0 && !Sugar.equalsIgnoreCase("0")
                        && !Sugar.equalsIgnoreCase("null")) {
                    // sugar_check values 1, 3 and 5 go to Fasting and every other value goes to
                    // PostMeal. For example, a reading of 110 with check 3 is fasting, and the
                    // same reading with check 2 is post meal.
                    if (Sugar_At == 1 || Sugar_At == 3 || Sugar_At==5) {
                        fasting_sugar_lst.add(Sugar);
                        fasting_date_lst.add(Date);
                    } else {
                        post_bf_sugar_lst.add(Sugar);
                        post_bf_date_lst.add(Date);
                    }
                }
            }
        }

        // The cursor is closed here, so the caller must not use it afterwards.
        c.close();

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Each date string is checked_date and checked_time joined by a space, and it must match
        // this pattern to parse.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        TimeSeries series = new TimeSeries("Fasting");
        for (int i =0;i<fasting_sugar_lst.size();i++){
            // A row whose date does not parse or whose value is not a number is logged and left
            // out; the other rows are still added.
            try {
                series.add(sdf1.parse(fasting_date_lst.get(i)), Double.parseDouble(fasting_sugar_lst.get(i)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        TimeSeries series1 = new TimeSeries("PostMeal");
        for (int i =0;i<post_bf_sugar_lst.size();i++){
            try {
                series1.add(sdf1.parse(post_bf_date_lst.get(i)), Double.parseDouble(post_bf_sugar_lst.get(i)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // This series order matches the renderers added in getRenderer.
        dataset.addSeries(series);
        dataset.addSeries(series1);
        return dataset;
    }
}
