package org.jfree.chart.axis;

import de.syvalio.util.WufiCalendar;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.WufiMillisecond;
import org.jfree.data.time.WufiMonth;
import org.jfree.data.time.WufiYear;

/**
 * A {@link PeriodAxis} for x values in the time base of the {@link WufiCalendar} (365-day years;
 * see {@link WufiMillisecond}): use it with the Wufi periods (WufiMonth, WufiQuarter, WufiYear,
 * WufiMillisecond). Each tick label shows the WufiCalendar date of its period, whatever calendar
 * the label's DateFormat holds: the date handed to the format is the one its own calendar shows
 * with the period's year, month, day and time.
 */
public class WUFIPeriodAxis extends PeriodAxis {

	private static final long serialVersionUID = 3571024630276129857L;

	/**
	 * Creates an axis in UTC (the WufiCalendar's time zone) labelled with months and years until
	 * {@link #setLabelInfo(PeriodAxisLabelInfo[])} sets other labels.
	 *
	 * @param label the axis label ({@code null} permitted)
	 * @param first the first period of the axis range
	 * @param last  the last period of the axis range
	 */
	public WUFIPeriodAxis(String label, RegularTimePeriod first, RegularTimePeriod last) {
		super(label, first, last, TimeZone.getTimeZone("UTC"), Locale.getDefault());
		setLabelInfo(new PeriodAxisLabelInfo[] {
				new PeriodAxisLabelInfo(WufiMonth.class, new SimpleDateFormat("MMM", getLocale())),
				new PeriodAxisLabelInfo(WufiYear.class, new SimpleDateFormat("yyyy", getLocale())) });
	}

	/**
	 * Draws the tick labels of one band: one label per period, centred on it (or on its visible
	 * part), or, where these would overlap, one label per group of periods, starting at the
	 * group's start; a label is kept within the visible part of its period or group (and left out
	 * where it does not fit), with dividers between the groups.
	 */
	@Override
	protected AxisState drawTickLabels(int band, Graphics2D g2, AxisState state, Rectangle2D dataArea,
			RectangleEdge edge) {
		PeriodAxisLabelInfo info = getLabelInfo()[band];
		FontMetrics fm = g2.getFontMetrics(info.getLabelFont());
		if (edge == RectangleEdge.BOTTOM) {
			state.moveCursor(info.getPadding().calculateTopOutset(fm.getHeight()), edge);
		} else if (edge == RectangleEdge.TOP) {
			state.moveCursor(info.getPadding().calculateBottomOutset(fm.getHeight()), edge);
		}
		long axisMin = getFirst().getFirstMillisecond();
		long axisMax = getLast().getLastMillisecond();
		g2.setFont(info.getLabelFont());
		DateFormat format = info.getDateFormat();

		// how many periods one label needs so that the labels do not overlap
		RegularTimePeriod p = info.createInstance(new Date(axisMin), getTimeZone(), getLocale());
		RegularTimePeriod lastPeriod = info.createInstance(new Date(axisMax), getTimeZone(), getLocale());
		double labelWidth = Math.max(fm.stringWidth(label(format, p)), fm.stringWidth(label(format, lastPeriod))) + 5.0;
		double periodWidth = Math.abs(valueToJava2D(p.getLastMillisecond() + 1.0, dataArea, edge)
				- valueToJava2D(p.getFirstMillisecond(), dataArea, edge));
		int step = periodWidth > 0 ? Math.max(1, (int) Math.ceil(labelWidth / periodWidth)) : 1;

		float y = (float) state.getCursor();
		TextAnchor anchor = edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_CENTER : TextAnchor.TOP_CENTER;
		float height = fm.getHeight();
		float dividerEnd = edge == RectangleEdge.TOP ? y - height : y + height;
		while (p.getFirstMillisecond() <= axisMax) {
			RegularTimePeriod next = p;
			for (int i = 0; i < step; i++) {
				next = next.next();
			}
			long start = p.getFirstMillisecond();
			String label = label(format, p);
			double width = fm.stringWidth(label);
			// the visible part of the periods this label stands for
			double from = valueToJava2D(Math.max(start, axisMin), dataArea, edge);
			double to = valueToJava2D(Math.min(next.getFirstMillisecond() - 1, axisMax), dataArea, edge);
			double low = Math.min(from, to);
			double high = Math.max(from, to);
			if (width <= high - low) {
				// a label of one period is centred on it (or on its visible part), a label of
				// several starts at their start
				double x;
				if (step == 1) {
					x = valueToJava2D(p.getMiddleMillisecond(), dataArea, edge);
					if (x - width / 2 < low || x + width / 2 > high) {
						x = (low + high) / 2;
					}
				} else {
					x = Math.max(low + width / 2, Math.min(high - width / 2, valueToJava2D(start, dataArea, edge) + width / 2));
				}
				g2.setPaint(info.getLabelPaint());
				TextUtils.drawAlignedString(label, g2, (float) x, y, anchor);
			}
			if (info.getDrawDividers() && start > axisMin) {
				float divider = (float) valueToJava2D(start, dataArea, edge);
				g2.setStroke(info.getDividerStroke());
				g2.setPaint(info.getDividerPaint());
				g2.draw(new Line2D.Float(divider, y, divider, dividerEnd));
			}
			p = next;
		}
		double used = height;
		if (edge == RectangleEdge.BOTTOM) {
			used += info.getPadding().calculateBottomOutset(fm.getHeight());
		} else if (edge == RectangleEdge.TOP) {
			used += info.getPadding().calculateTopOutset(fm.getHeight());
		}
		state.moveCursor(used, edge);
		return state;
	}

	/** The label of a period: its middle as a date of the format's own calendar with the WufiCalendar's fields. */
	private static String label(DateFormat format, RegularTimePeriod period) {
		Calendar wufi = new WufiCalendar();
		wufi.setTimeInMillis(period.getMiddleMillisecond() + WufiMillisecond.EPOCH_OFFSET);
		Calendar calendar = (Calendar) format.getCalendar().clone();
		calendar.clear();
		calendar.set(wufi.get(Calendar.YEAR), wufi.get(Calendar.MONTH), wufi.get(Calendar.DAY_OF_MONTH),
				wufi.get(Calendar.HOUR_OF_DAY), wufi.get(Calendar.MINUTE), wufi.get(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, wufi.get(Calendar.MILLISECOND));
		return format.format(calendar.getTime());
	}
}
