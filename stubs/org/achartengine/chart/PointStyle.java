// Stand-in for the AChartEngine chart library (not served by any registry): the mark drawn at each point.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
