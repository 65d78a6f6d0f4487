// Stand-in for the AChartEngine chart library (not served by any registry): the view that draws a chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.LineChart;

public class GraphicalView extends View {

	private final LineChart mChart;
	private final Paint mPaint = new Paint();

	public GraphicalView(Context context, LineChart chart) {
		super(context);
		mChart = chart;
	}

	/** Draws the chart again, from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), mPaint);
	}
}
