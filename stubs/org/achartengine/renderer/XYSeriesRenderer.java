// Stand-in for the AChartEngine chart library (not served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int mColor = Color.BLUE;
	private PointStyle mPointStyle;
	private boolean mFillPoints;
	private float mLineWidth = 1;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/** With no style set, the series is drawn as a line without marks. */
	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public float getLineWidth() {
		return mLineWidth;
	}
}
