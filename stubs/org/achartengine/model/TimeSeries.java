// Stand-in for the AChartEngine chart library (not served by any registry): a series whose x values are dates.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public synchronized void add(Date x, double y) {
		super.add(x.getTime(), y);
	}
}
