// Stand-in for the AChartEngine chart library (not served by any registry): draws axes, labels, grid, one polyline per series and a legend.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

public class LineChart {

	protected final XYMultipleSeriesDataset mDataset;
	protected final XYMultipleSeriesRenderer mRenderer;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	/** Text of an x axis label. */
	protected String formatX(double x) {
		return formatNumber(x);
	}

	static String formatNumber(double v) {
		if (v == Math.rint(v)) {
			return Long.toString((long) v);
		}
		return String.format(Locale.US, "%.1f", v);
	}

	/**
	 * Draws the chart into the given rectangle. The axes span the data; the series are paired with
	 * the series renderers by position.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] m = r.getMargins();
		float legendHeight = mDataset.getSeriesCount() > 0 ? r.getLegendTextSize() * 1.5f : 0;
		float left = x + m[1];
		float top = y + m[0] + r.getAxisTitleTextSize() * 1.5f;
		float right = x + width - m[3];
		float bottom = y + height - m[2] - r.getLabelsTextSize() * 1.5f - legendHeight;
		if (right <= left || bottom <= top) {
			return;
		}
		paint.setAntiAlias(true);
		if (r.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}

		// data range
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		boolean empty = minX > maxX;
		if (empty) {
			minX = minY = 0;
			maxX = maxY = 1;
		}
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}

		// grid and labels
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(r.getLabelsTextSize());
		int xLabels = r.getXLabels();
		for (int i = 0; i < xLabels && !empty; i++) {
			double value = xLabels == 1 ? minX : minX + i * (maxX - minX) / (xLabels - 1);
			float px = (float) (left + (value - minX) / (maxX - minX) * (right - left));
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(px, top, px, bottom, paint);
			}
			paint.setColor(r.getXLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(formatX(value), px, bottom + r.getLabelsTextSize() * 1.2f, paint);
		}
		int yLabels = r.getYLabels();
		Paint.Align align = r.getYLabelsAlign();
		float labelX = align == Paint.Align.LEFT ? left + 4 : align == Paint.Align.RIGHT ? left - 4 : left;
		for (int i = 0; i < yLabels && !empty; i++) {
			double value = yLabels == 1 ? minY : minY + i * (maxY - minY) / (yLabels - 1);
			float py = (float) (bottom - (value - minY) / (maxY - minY) * (bottom - top));
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(r.getYLabelsColor(0));
			paint.setTextAlign(align);
			canvas.drawText(formatNumber(value), labelX, py + r.getLabelsTextSize() / 3, paint);
		}

		// axes and the y title
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getAxisTitleTextSize());
		paint.setTextAlign(Paint.Align.LEFT);
		// Only the y title is drawn here, level, above the plot area; AChartEngine turns the y
		// title along the axis and also draws the x title and the chart title.
		canvas.drawText(r.getYTitle(), left, y + m[0] + r.getAxisTitleTextSize(), paint);

		// one polyline per series, then the legend
		float legendX = left;
		float legendY = y + height - m[2] - legendHeight / 4;
		int count = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			Path path = new Path();
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = (float) (left + (series.getX(i) - minX) / (maxX - minX) * (right - left));
				float py = (float) (bottom - (series.getY(i) - minY) / (maxY - minY) * (bottom - top));
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(px, py, r.getPointSize(), paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

			// The legend is drawn for every paired series with no check of the renderer's
			// show-legend setting, which AChartEngine obeys.
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r.getLegendTextSize());
			float line = r.getLegendTextSize() * 1.5f;
			canvas.drawLine(legendX, legendY - r.getLegendTextSize() / 3, legendX + line, legendY - r.getLegendTextSize() / 3, paint);
			String title = series.getTitle() == null ? "" : series.getTitle();
			canvas.drawText(title, legendX + line + 4, legendY, paint);
			legendX += line + 4 + paint.measureText(title) + r.getLegendTextSize();
		}
	}
}
