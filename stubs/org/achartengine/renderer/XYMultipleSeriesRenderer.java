// Stand-in for the AChartEngine chart library (not served by any registry): colours, sizes and labels of a chart and its series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AChartEngine class, which extends DefaultRenderer and carries many more chart
 * settings, this stub stands alone and keeps only the settings and series renderers declared here,
 * in plain fields read back by its getters.
 */
public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private boolean mApplyBackgroundColor;
	private boolean mShowGrid;
	private boolean mZoomButtonsVisible;
	private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
	private String mYTitle = "";
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private final SparseIntArray mYLabelsColor = new SparseIntArray();
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private int mMarginsColor = Color.TRANSPARENT;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private float mChartTitleTextSize = 15;
	private float mAxisTitleTextSize = 10;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 10;
	private float mPointSize = 3;
	// top, left, bottom, right
	private int[] mMargins = new int[] { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	/** When set, the area around the plot is filled with the margins colour. */
	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	/** Kept for the callers; this stand-in has no zoom. */
	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public boolean isZoomButtonsVisible() {
		return mZoomButtonsVisible;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor.put(scale, color);
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor.get(scale, mLabelsColor);
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/** The number of labels along the x axis. */
	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public float getPointSize() {
		return mPointSize;
	}

	/** Margins in pixels, in the order top, left, bottom, right. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}
}
