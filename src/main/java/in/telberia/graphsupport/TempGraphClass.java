/*
 * Builds the chart styling and the single temperature time series that achartengine draws
 * together, with the Y title read from string resources. getRenderer scales text, margins, point
 * size and line width by screen density. getDataset reads a cursor of readings, drops empty or
 * zero values, parses the rest and closes the cursor. Both list fields are rebuilt on each
 * getDataset call.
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

public class TempGraphClass {
	/**
	 * Temperature strings from the cursor, kept index-aligned with date_lst by appending both in
	 * the same step.
	 */
	private ArrayList<String> temp_lst;
	private ArrayList<String> date_lst;

	public XYMultipleSeriesRenderer getRenderer(Context mActivity) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYTitle(mActivity.getString(R.string.temp_unit));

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

		XYSeriesRenderer temp_renderer = new XYSeriesRenderer();
		temp_renderer.setColor(mActivity.getResources().getColor(
				R.color.blue_sub));
		temp_renderer.setPointStyle(PointStyle.CIRCLE);
		temp_renderer.setFillPoints(true);

		renderer.setZoomButtonsVisible(true);

		double density = mActivity.getResources().getDisplayMetrics().density;

		// The bands are exactly 1.5, then above 1.5 up to 3.0, then above 3.0; a density of 1.0
		// matches none and leaves every size at its default. The band above 3.0 sets no line
		// width, so the series keeps the library default width while the other sizes grow.
		if (density == 1.5) {
			renderer.setChartTitleTextSize(30f);
			renderer.setAxisTitleTextSize(20);
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 10, 30, 10, 10 });
			renderer.setPointSize(6f);
			temp_renderer.setLineWidth(4);

		} else if ((density > 1.5) && (density <= 3.0)) {
			renderer.setChartTitleTextSize(50f);
			renderer.setAxisTitleTextSize(30);
			renderer.setLabelsTextSize(30);
			renderer.setLegendTextSize(30);
			renderer.setMargins(new int[] { 20, 50, 70, 20 });
			renderer.setPointSize(8f);
			temp_renderer.setLineWidth(6);

		} else if (density > 3.0) {
			renderer.setChartTitleTextSize(70f);
			renderer.setAxisTitleTextSize(50);
			renderer.setLabelsTextSize(50);
			renderer.setLegendTextSize(50);
			renderer.setMargins(new int[] { 30, 90, 110, 40 });
			renderer.setPointSize(10f);
		}

		renderer.addSeriesRenderer(temp_renderer);

		return renderer;
	}

	public XYMultipleSeriesDataset getDataset(Cursor c) {
		temp_lst = new ArrayList<String>();
		date_lst = new ArrayList<String>();
		while (c.moveToNext()) {

			if (c != null && c.getCount() > 0) {
				int weight = c.getColumnIndex("temperature");
				String Temp = c.getString(weight);

				// Date & time

				int date = c.getColumnIndex("checked_date");
				int time = c.getColumnIndex("checked_time");

				// The joined date and time must fit "yyyy-MM-dd HH:mm:ss" or the point is dropped
				// later.
				String Date = c.getString(date) + " " + c.getString(time);

				// The reading must be non-blank and not "0" or "null" in any case. A row that
				// fails adds no date either, which keeps both lists the same length.
				if ((Temp != null) && (Temp.trim().length() != 0)
						&& (!Temp.equalsIgnoreCase("0"))
						&& (!Temp.equalsIgnoreCase("null"))) {
					temp_lst.add(Temp);
					date_lst.add(Date);
				}
			}

		}
		// Closing here means one cursor serves one call only.
		c.close();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		SimpleDateFormat sdf1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		TimeSeries series = new TimeSeries("Temperature");

		for (int i = 0; i < temp_lst.size(); i++) {
			try {
				// A decimal reading such as "98.6" parses to 98.6. A parse failure on either value
				// is printed, and only that row is left out.
				series.add(sdf1.parse(date_lst.get(i)), Double.parseDouble(temp_lst.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The series is added even when empty, so the dataset holds one series for the one
		// renderer.
		dataset.addSeries(series);

		return dataset;

	}
}
