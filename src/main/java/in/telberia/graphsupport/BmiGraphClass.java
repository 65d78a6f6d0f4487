/*
 * Builds the AChartEngine renderer and dataset for a single-series chart of BMI over time.
 * getDataset computes a BMI from each cursor row's weight and height, converting the height to
 * metres by its unit, and drops rows where no BMI can be computed. getRenderer adds the one series
 * renderer that draws it. The two list fields are rebuilt on each getDataset call, and matching
 * indexes hold a BMI and its date.
 */
package in.telberia.graphsupport;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

import in.telberia.R;
import in.telberia.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BmiGraphClass {

    private ArrayList<String> weight_lst;
    private ArrayList<String> date_lst;
    /**
     * This method is used to configure the XYMultipleSeriesRenderer for the graph.
     * @return  XYMultipleSeriesRenderer object.
     */
    public XYMultipleSeriesRenderer getRenderer(Context context) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setApplyBackgroundColor(true);
        // Display the Grid (default: false)
        renderer.setShowGrid(true);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        // Y Axis Title
        renderer.setYTitle("BMI");
        // Axis Color Setting
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);
        // Text Color Settings
        renderer.setXLabelsColor(Color.BLACK);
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
        int Blue_subColor = context.getResources().getColor(R.color.blue_sub);
        r.setColor(Blue_subColor);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        renderer.setZoomButtonsVisible(true);
        // Uses the same density tiers as the blood sugar chart: exactly 1.5, above 1.5 up to 3,
        // and above 3; lower densities keep the library defaults.
        double density = context.getResources().getDisplayMetrics().density;
        if(density == 1.5) {
            renderer.setChartTitleTextSize(30);
            renderer.setAxisTitleTextSize(20);
            renderer.setLabelsTextSize(20);
            renderer.setLegendTextSize(20);
            renderer.setMargins(new int[]{10, 30, 10, 10});
            renderer.setPointSize(6);
            r.setLineWidth(4);
        }
        else if(density > 1.5 && density <= 3){
            renderer.setChartTitleTextSize(50);
            renderer.setAxisTitleTextSize(30);
            renderer.setLabelsTextSize(30);
            renderer.setLegendTextSize(30);
            renderer.setMargins(new int[]{20, 50, 70, 20});
            renderer.setPointSize(8);
            r.setLineWidth(6);
        }
        else if(density > 3){
            renderer.setChartTitleTextSize(70);
            renderer.setAxisTitleTextSize(50);
            renderer.setLabelsTextSize(50);
            renderer.setLegendTextSize(50);
            renderer.setMargins(new int[]{30, 90, 110, 40});
            renderer.setPointSize(10);
            r.setLineWidth(8);
        }
        // One renderer for the one series added in getDataset.
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    /**
     * This method is used to configure the XYMultipleSeriesDataset for the graph.
     * @return  XYMultipleSeriesDataset object.
     */
    public XYMultipleSeriesDataset getDataset(Cursor c){
        weight_lst = new ArrayList<>();
        date_lst = new ArrayList<>();
        // Rows are read from the cursor's current position onward.
        while (c.moveToNext()){
            if(c != null && c.getCount() > 0){
                int weight = c.getColumnIndex("weightkg");
                String Weight = c.getString(weight);
                int height = c.getColumnIndex("height");
                String Height = c.getString(height);
                int height_unit = c.getColumnIndex("height_unit");
                String Height_unit = c.getString(height_unit);
                int date = c.getColumnIndex("checked_date");
                int time = c.getColumnIndex("checked_time");
                String Date = c.getString(date)+" "+c.getString(time);
                double BMI_Height = 0.0;
                double BMI_Weight = 0.0;
                // Centimetre heights and all weights go through Integer.parseInt, so a decimal
                // such as "70.5" throws. Any exception, including from a null unit, sets the
                // height to 0, and that row is then dropped.
                try{
                    // A height_unit of "1" means centimetres, converted to metres by 0.01. Any
                    // other unit is multiplied by 0.3048, so 5.5 becomes 1.6764.
                    if (Height_unit.equalsIgnoreCase("1")) {
                        BMI_Height = Integer.parseInt(Height) * 0.01;
                    } else {
                        BMI_Height = Double.parseDouble(Height) * 0.3048;
                    }
                    BMI_Weight = Integer.parseInt(Weight);
                }catch (Exception e){
                    BMI_Height = 0.0;
                }
                // Compute BMI only when both height and weight are known
                double BMI = 0.0;
                if(BMI_Height != 0.0 && BMI_Weight != 0.0){
                    // Example: unit "1", height "170" and weight "70" give 1.7 m and 70 / 2.89,
                    // about 24.2215, before Util.round(BMI, 2) is applied.
                    BMI = BMI_Weight / (BMI_Height * BMI_Height);
                    BMI = Util.round(BMI, 2);
                }
                // Skip zero values so they are not plotted
                if(BMI != 0.0){
                    // Stored as text and parsed back to a double when the series is built.
                    weight_lst.add(BMI + "");
                    date_lst.add(Date);
                }
            }
        }
        // The cursor is closed here, so the caller must not reuse it.
        c.close();

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Dates must match this pattern; a row that fails to parse is logged and skipped, and the
        // rest are kept.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        TimeSeries series = new TimeSeries("BMI");
        for (int i =0;i<weight_lst.size();i++){
            try {
                series.add(sdf1.parse(date_lst.get(i)), Double.parseDouble(weight_lst.get(i)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        dataset.addSeries(series);
        return dataset;
    }
}
