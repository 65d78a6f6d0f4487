/*
 * Builds achartengine styling and data for a blood-pressure chart with two time series, systolic
 * and diastolic, read from the same cursor rows. getRenderer adds the systolic style first and the
 * diastolic style second. getDataset adds the series in that same order, because the library pairs
 * renderers with series by position. Each value is filtered on its own, so a row with only one
 * valid reading still adds that reading at the row's timestamp. getDataset closes the cursor and
 * rebuilds all four list fields on each call.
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

public class bpGraphClass {
	/**
	 * Systolic values and their timestamps are kept apart from the diastolic ones because the two
	 * filters can keep different rows; each value list stays the same length as its date list.
	 */
	private ArrayList<String> systolic_lst;
	private ArrayList<String> systolic_date_lst;
	private ArrayList<String> diastolic_lst;
	private ArrayList<String> diastolic_date_lst;

	public XYMultipleSeriesRenderer getRenderer(Context mActivity) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYTitle("mm/hg");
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

		XYSeriesRenderer systolic_renderer = new XYSeriesRenderer();
		systolic_renderer.setColor(mActivity.getResources().getColor(
				R.color.beer));
		systolic_renderer.setPointStyle(PointStyle.CIRCLE);
		systolic_renderer.setFillPoints(true);

		XYSeriesRenderer diastolic_renderer = new XYSeriesRenderer();

		diastolic_renderer.setColor(mActivity.getResources().getColor(
				R.color.blue_sub));
		diastolic_renderer.setPointStyle(PointStyle.CIRCLE);
		diastolic_renderer.setFillPoints(true);

		renderer.setZoomButtonsVisible(true);

		double density = mActivity.getResources().getDisplayMetrics().density;

		// Both series get the same line width in each density band. Densities below 1.5 set none,
		// and library defaults apply.
		if (density == 1.5) {
			renderer.setChartTitleTextSize(30f);
			renderer.setAxisTitleTextSize(20);
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20);
			renderer.setMargins(new int[] { 10, 30, 10, 10 });
			renderer.setPointSize(6f);
			systolic_renderer.setLineWidth(4);
			diastolic_renderer.setLineWidth(4);

		} else if ((density > 1.5) && (density <= 3.0)) {
			renderer.setChartTitleTextSize(50f);
			renderer.setAxisTitleTextSize(30);
			renderer.setLabelsTextSize(30);
			renderer.setLegendTextSize(30);
			renderer.setMargins(new int[] { 20, 50, 70, 20 });
			renderer.setPointSize(8f);
			systolic_renderer.setLineWidth(6);
			diastolic_renderer.setLineWidth(6);

		} else if (density > 3.0) {
			renderer.setChartTitleTextSize(70f);
			renderer.setAxisTitleTextSize(50);
			renderer.setLabelsTextSize(50);
			renderer.setLegendTextSize(50);
			renderer.setMargins(new int[] { 30, 90, 110, 40 });
			renderer.setPointSize(10f);
			systolic_renderer.setLineWidth(8);
			diastolic_renderer.setLineWidth(8);

		}

		renderer.addSeriesRenderer(systolic_renderer);
		renderer.addSeriesRenderer(diastolic_renderer);

		return renderer;
	}

	public XYMultipleSeriesDataset getDataset(Cursor c) {
		systolic_lst = new ArrayList<String>();
		systolic_date_lst = new ArrayList<String>();
		diastolic_lst = new ArrayList<String>();
		diastolic_date_lst = new ArrayList<String>();

		while (c.moveToNext()) {
			if (c != null && c.getCount() > 0) {
				int systolic = c.getColumnIndex("bp_systolic");
				String Systolic = c.getString(systolic);

				// The diastolic reading comes from the "bp_disambiguation" column of the same row
				// as the systolic one.
				int diastolic = c.getColumnIndex("bp_disambiguation");
				String Diastolic = c.getString(diastolic);

				// Date & time
				int date = c.getColumnIndex("checked_date");
				int time = c.getColumnIndex("checked_time");

				// The one joined timestamp is shared by both readings of the row.
				String Date = c.getString(date) + " " + c.getString(time);

				// Example: a row with systolic "120" and diastolic "0" adds 120 and its date to
				// the systolic lists only.
				if ((Systolic != null) && (Systolic.trim().length() != 0)
						&& (!Systolic.equalsIgnoreCase("0"))
						&& (!Systolic.equalsIgnoreCase("null"))) {
					systolic_lst.add(Systolic);
					systolic_date_lst.add(Date);
				}
				if ((Diastolic != null) && (Diastolic.trim().length() != 0)
						&& (!Diastolic.equalsIgnoreCase("0"))
						&& (!Diastolic.equalsIgnoreCase("null"))) {

					diastolic_lst.add(Diastolic);
					diastolic_date_lst.add(Date);
				}

			}
		}
		// The cursor is closed after the scan, so the caller cannot reuse it.
		c.close();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		SimpleDateFormat sdf1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		TimeSeries systolic_series = new TimeSeries("Systolic");

		for (int i = 0; i < systolic_lst.size(); i++) {
			try {
				// A bad timestamp or a non-numeric value drops only that point from its own
				// series; the other series is unaffected.
				systolic_series.add(sdf1.parse(systolic_date_lst.get(i)), Double.parseDouble(systolic_lst.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TimeSeries diastolic_series = new TimeSeries("Diastolic");

		for (int i = 0; i < diastolic_lst.size(); i++) {
			try {
				diastolic_series.add(sdf1.parse(diastolic_date_lst.get(i)), Double.parseDouble(diastolic_lst.get(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Index 0 is systolic and index 1 diastolic, matching the renderer order. Both series are
		// added even when empty, so the pairing holds.
		dataset.addSeries(systolic_series);
		dataset.addSeries(diastolic_series);

		return dataset;

	}
}
