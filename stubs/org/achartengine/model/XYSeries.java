// Stand-in for the AChartEngine chart library (not served by any registry): a titled list of x/y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String mTitle;
	private final List<double[]> mPoints = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	/**
	 * Points are kept sorted by x, so the line runs left to right whatever the order of adding.
	 */
	public synchronized void add(double x, double y) {
		int i = mPoints.size();
		while (i > 0 && mPoints.get(i - 1)[0] > x) {
			i--;
		}
		mPoints.add(i, new double[] { x, y });
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized int getItemCount() {
		return mPoints.size();
	}

	public synchronized double getX(int index) {
		return mPoints.get(index)[0];
	}

	public synchronized double getY(int index) {
		return mPoints.get(index)[1];
	}
}
