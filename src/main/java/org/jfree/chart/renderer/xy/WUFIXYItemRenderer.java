package org.jfree.chart.renderer.xy;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.xy.XYDataset;

/**
 * A fast line renderer for big series (e.g. hourly climate data of several years): lines only,
 * no shapes. Each series is drawn as one path when its first item comes up; of the points that
 * fall on the same pixel column only the first, the lowest, the highest and the last one are
 * drawn, so the line looks the same with far fewer segments. One entity (for tool tips) is added
 * per pixel column.
 */
public class WUFIXYItemRenderer extends XYLineAndShapeRenderer {

	private static final long serialVersionUID = -6029437196815313374L;

	/** Creates a renderer that draws lines and no shapes. */
	public WUFIXYItemRenderer() {
		super(true, false);
	}

	/** One pass: the whole series is drawn at once. */
	@Override
	public int getPassCount() {
		return 1;
	}

	/**
	 * Draws the whole series (its items from the state's first to its last item index) when called
	 * for the first of these items; does nothing for the others.
	 */
	@Override
	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
			XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
			CrosshairState crosshairState, int pass) {
		// Only the call for the first item draws, and it draws the whole series; calls for the
		// other items return. The visibility of that first item decides for the whole series.
		if (item != state.getFirstItemIndex() || !getItemVisible(series, item)) {
			return;
		}
		boolean vertical = plot.getOrientation() == PlotOrientation.VERTICAL;
		RectangleEdge xEdge = plot.getDomainAxisEdge();
		RectangleEdge yEdge = plot.getRangeAxisEdge();
		EntityCollection entities = info != null ? state.getEntityCollection() : null;

		Path2D path = new Path2D.Double();
		boolean penDown = false;
		// Reset together with penDown at each gap. While penDown is false the next point always
		// starts a new column.
		long column = Long.MIN_VALUE;
		double columnX = 0;
		double low = 0;
		double high = 0;
		double lastY = 0;
		int count = 0;
		// Clamped to the last index of the series, so a state whose last index lies past the
		// series does not read beyond it.
		int last = Math.min(state.getLastItemIndex(), dataset.getItemCount(series) - 1);
		for (int i = item; i <= last; i++) {
			double x = domainAxis.valueToJava2D(dataset.getXValue(series, i), dataArea, xEdge);
			double y = rangeAxis.valueToJava2D(dataset.getYValue(series, i), dataArea, yEdge);
			// A NaN or infinite coordinate breaks the line. The open column is finished and the
			// next valid point starts with moveTo.
			if (Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
				// A column with one point already ends at that point, so only a column with two or
				// more needs its extent drawn.
				if (count > 1) {
					finishColumn(path, vertical, columnX, low, high, lastY);
				}
				penDown = false;
				count = 0;
				column = Long.MIN_VALUE;
				continue;
			}
			// Floor rather than a cast, so points left of the data area keep distinct columns: x =
			// -0.4 falls in column -1, while (long) -0.4 would be 0, the same as x = 0.4.
			long pixel = (long) Math.floor(x);
			if (penDown && pixel == column) {
				low = Math.min(low, y);
				high = Math.max(high, y);
				lastY = y;
				// The extent is drawn at the x of the column's latest point.
				columnX = x;
				count++;
				continue;
			}
			if (count > 1) {
				finishColumn(path, vertical, columnX, low, high, lastY);
			}
			if (penDown) {
				lineTo(path, vertical, x, y);
			} else {
				moveTo(path, vertical, x, y);
				penDown = true;
			}
			if (entities != null) {
				// One entity per column, at the column's first point.
				addEntity(entities, null, dataset, series, i, x, y);
			}
			column = pixel;
			columnX = x;
			low = y;
			high = y;
			lastY = y;
			count = 1;
		}
		if (count > 1) {
			finishColumn(path, vertical, columnX, low, high, lastY);
		}
		// The paint and stroke of the first item serve the whole series.
		g2.setPaint(getItemPaint(series, item));
		g2.setStroke(getItemStroke(series, item));
		g2.draw(path);
	}

	/** Draws the extent of the points that fell on one pixel column and ends at its last point. */
	private static void finishColumn(Path2D path, boolean vertical, double x, double low, double high, double lastY) {
		// Low, then high, then the last point: the stroke covers the column's full extent and ends
		// where the next segment starts.
		lineTo(path, vertical, x, low);
		lineTo(path, vertical, x, high);
		lineTo(path, vertical, x, lastY);
	}

	private static void moveTo(Path2D path, boolean vertical, double x, double y) {
		if (vertical) {
			path.moveTo(x, y);
		} else {
			// In a horizontal plot the domain runs vertically, so the two coordinates swap.
			path.moveTo(y, x);
		}
	}

	private static void lineTo(Path2D path, boolean vertical, double x, double y) {
		if (vertical) {
			path.lineTo(x, y);
		} else {
			path.lineTo(y, x);
		}
	}
}
