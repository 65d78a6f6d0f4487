// Stand-in for the AChartEngine chart library (not served by any registry): a line chart whose x labels are dates.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeChart extends LineChart {

	private String mDateFormat;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	/** A SimpleDateFormat pattern for the x labels; without one the short date style is used. */
	public void setDateFormat(String format) {
		mDateFormat = format;
	}

	@Override
	protected String formatX(double x) {
		DateFormat format = mDateFormat == null ? DateFormat.getDateInstance(DateFormat.SHORT)
				: new SimpleDateFormat(mDateFormat, Locale.getDefault());
		return format.format(new Date((long) x));
	}
}
