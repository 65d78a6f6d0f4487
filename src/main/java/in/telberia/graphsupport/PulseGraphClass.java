/*
 * Builds the two achartengine objects that chart pulse readings over time. getRenderer sets the
 * axis styling and one series style, scaled by screen density. getDataset turns a cursor of
 * readings into one time series and closes the cursor. It refills both list fields on every call.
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

public class PulseGraphClass {
	/**
	 * Pulse strings kept by getDataset; index i matches index i of date_lst because both lists are
	 * appended in the same step.
	 */
	private ArrayList<String> pulse_lst;
	private ArrayList<String> date_lst;

	public XYMultipleSeriesRenderer getRenderer(Context mActivity) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYTitle("BPM");
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);

		renderer.setXLabelsColor(Color.BLACK);

		renderer.setYLabelsColor(0, Color.BLACK);

		renderer.setXLabels(6);

		renderer.setYLabels(5);

		renderer.setGridColor(mActivity.getResources().getColor(
				R.color.border_color));

		renderer.setMarginsColor(mActivity.getResources().getColor(
				R.color.white));

		XYSeriesRenderer pulse_renderer = new XYSeriesRenderer();
		pulse_renderer.setColor(mActivity.getResources().getColor(
				R.color.blue_sub));
		pulse_renderer.setPointStyle(PointStyle.CIRCLE);
		pulse_renderer.setFillPoints(true);

		renderer.setZoomButtonsVisible(true);

		double density = mActivity.getResources().getDisplayMetrics().density;

		// Sizes depend on display density: exactly 1.5 uses the smallest set, 2.0 or 3.0 the
		// middle set and 3.5 the largest. A density below 1.5, such as 1.0, matches no branch, so
		// the library's default sizes and line width stay.
		if (density == 1.5) {

			renderer.setChartTitleTextSize(30f);
			renderer.setAxisTitleTextSize(20);
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);

			// Margin values are pixels ordered top, left, bottom, right.
			renderer.setMargins(new int[] { 10, 30, 10, 10 });
			renderer.setPointSize(6f);
			pulse_renderer.setLineWidth(4);

		} else if ((density > 1.5) && (density <= 3.0)) {
			renderer.setChartTitleTextSize(50f);
			renderer.setAxisTitleTextSize(30);
			renderer.setLabelsTextSize(30);
			renderer.setLegendTextSize(30);

			renderer.setMargins(new int[] { 20, 50, 70, 20 });
			renderer.setPointSize(8f);
			pulse_renderer.setLineWidth(6);

		} else if (density > 3.0) {
			renderer.setChartTitleTextSize(70f);

			renderer.setAxisTitleTextSize(50);
			renderer.setLabelsTextSize(50);

			renderer.setLegendTextSize(50);
			renderer.setMargins(new int[] { 30, 90, 110, 40 });
			renderer.setPointSize(10f);
			pulse_renderer.setLineWidth(8);
		}

		renderer.addSeriesRenderer(pulse_renderer);

		return renderer;
	}

	public XYMultipleSeriesDataset getDataset(Cursor c) {
		pulse_lst = new ArrayList<String>();
		date_lst = new ArrayList<String>();
		// The loop reads one row per step; an empty cursor skips it and yields a series with no
		// points.
		while (c.moveToNext()) {

			if (c != null && c.getCount() > 0) {
				int weight = c.getColumnIndex("pulse");
				String Pulse = c.getString(weight);

				// Date & time

				int date = c.getColumnIndex("checked_date");
				int time = c.getColumnIndex("checked_time");

				String Date = c.getString(date) + " " + c.getString(time);

				// A blank, "0" or "null" reading is skipped together with its timestamp, so a
				// stored 0 never plots as a zero pulse.
				if ((Pulse != null) && (Pulse.trim().length() != 0)
						&& (!Pulse.equalsIgnoreCase("0"))
						&& (!Pulse.equalsIgnoreCase("null"))) {

					pulse_lst.add(Pulse);
					date_lst.add(Date);

				}
			}

		}
		// The cursor is closed here, so the caller must not read from it afterwards.
		c.close();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		SimpleDateFormat sdf1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		TimeSeries series = new TimeSeries("Pulse");

		for (int i = 0; i < pulse_lst.size(); i++) {
			try {
				// A timestamp that does not parse, or a pulse such as "72bpm", throws, and the
				// catch drops only that point; "72" is added as 72.0.
				series.add(sdf1.parse(date_lst.get(i)), Double.parseDouble(pulse_lst.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dataset.addSeries(series);

		return dataset;

	}
}
