// Stand-in for the AChartEngine chart library (not served by any registry): the series of one chart, in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public synchronized int getSeriesCount() {
		return mSeries.size();
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
