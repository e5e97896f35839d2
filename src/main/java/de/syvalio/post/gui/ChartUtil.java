/*
 * Builds and configures JFreeChart panels for XY and category plots and updates them after
 * creation. The createChart overloads choose a renderer, call createXYPlot to assemble axes,
 * renderer and fixed ranges, then pass the plot to createChart(String, Plot, boolean), which wraps
 * it in a customised ChartPanel and applies fonts. That panel swaps in a white background and
 * light gray gridlines while copying, saving or printing, then restores the previous paints. When
 * createChangeableDomainAxis is true, the popup menu gets an x-axis scaling submenu that writes
 * the chosen axis index into the shared Config instance. getDomainAxis and setPadding read the
 * same Config axis setting to build a matching domain axis and right padding.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.post.gui.util.MyNumberAxis;
import de.syvalio.unit.UnitDescriptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import jiconfont.icons.FontAwesome;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.WUFIPeriodAxis;
import org.jfree.chart.axis.WUFIQuarterDateFormat;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.xy.WUFIXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.WufiMillisecond;
import org.jfree.data.time.WufiMonth;
import org.jfree.data.time.WufiQuarter;
import org.jfree.data.time.WufiYear;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.ExtensionFileFilter;

/**
 * Static helpers only; every chart panel they return is sized from CHARTWIDTH and CHARTHEIGHT and
 * styled with the fonts below unless Config enables a default font.
 */
public class ChartUtil {
    /**
     * Preferred panel width in pixels; it is a preferred size, so layouts may still stretch the
     * panel.
     */
    public static final int CHARTWIDTH = 240;

    public static final int CHARTHEIGHT = 240;

    /**
     * The title font is passed straight to the JFreeChart constructor, while the axis fonts are
     * applied in createChart(String, Plot, boolean) only when Config.isFontEnabled() is false.
     */
    private static final Font CHART_TITLE_FONT = new Font("Sans Serif", Font.PLAIN, 12);
    public static final Font CHART_AXIS_LABEL_FONT = new Font("Sans Serif", Font.PLAIN, 12);
    public static final Font CHART_AXIS_TICK_LABEL_FONT = new Font("Sans Serif", Font.PLAIN, 12);

    /**
     * Single-axis chart whose domain axis is created by createXYPlot, so xAxisLabel is set
     * afterwards on that created axis; the scaling popup submenu is never added by this overload.
     */
    public static ChartPanel createChart(String title, String xAxisLabel, String yAxisLabel, NumberAxis rangeAxis, XYDataset ds, Range xRange,
            Range yRange, boolean fastRenderer) {
        XYItemRenderer itemRenderer;
        // The fast flag chooses WUFIXYItemRenderer; otherwise a standard renderer draws lines
        // only, with no shapes.
        if (fastRenderer) {
            itemRenderer = new WUFIXYItemRenderer();
        } else {
            itemRenderer = new XYLineAndShapeRenderer(true, false);
        }

        // A caller-supplied range axis is reused and only relabelled, so any formatting already
        // set on it is kept.
        if (rangeAxis == null) {
            rangeAxis = new NumberAxis(yAxisLabel);
        } else {
            rangeAxis.setLabel(yAxisLabel);
        }
        XYPlot plot = createXYPlot(ds, null, rangeAxis, itemRenderer, xRange, yRange);
        ChartPanel cp = createChart(title, plot, false);
        // The domain axis created by createXYPlot has no label, so it is labelled only after the
        // panel exists.
        cp.getChart().getXYPlot().getDomainAxis().setLabel(xAxisLabel);

        return cp;
    }

    /**
     * Multi-axis variant without a preset domain axis and without the scaling submenu; the array
     * rules of the full overload below apply.
     */
    public static ChartPanel createChart(String title, String xAxisLabel, String[] yAxisLabel, NumberAxis[] rangeAxes, XYDataset[] ds, Range xRange,
            Range[] yRange, boolean fastRenderer) {
        return createChart(title, xAxisLabel, yAxisLabel, null, rangeAxes, ds, xRange, yRange, fastRenderer, false);
    }

    /**
     * Wraps the single label, axis, dataset and y range into one-element arrays, so no second
     * range axis is ever created by this path.
     */
    public static ChartPanel createChart(String title, String xAxisLabel, String yAxisLabel, NumberAxis domainAxis, NumberAxis rangeAxis,
            XYDataset ds, Range xRange, Range yRange, boolean fastRenderer, boolean createChangeableDomainAxis) {
        return createChart(title, xAxisLabel, new String[] { yAxisLabel }, domainAxis, new NumberAxis[] { rangeAxis }, new XYDataset[] { ds }, xRange,
                new Range[] { yRange }, fastRenderer, createChangeableDomainAxis);
    }

    /**
     * Same as the previous overload, but the full overload creates a MyNumberAxis for the domain
     * axis.
     */
    public static ChartPanel createChart(String title, String xAxisLabel, String yAxisLabel, NumberAxis rangeAxis, XYDataset ds, Range xRange,
            Range yRange, boolean fastRenderer, boolean createChangeableDomainAxis) {
        return createChart(title, xAxisLabel, new String[] { yAxisLabel }, null, new NumberAxis[] { rangeAxis }, new XYDataset[] { ds }, xRange,
                new Range[] { yRange }, fastRenderer, createChangeableDomainAxis);
    }

    /**
     * Full variant: ds[0], yAxisLabel[0] and, if given, rangeAxes[0] and yRange[0] describe the
     * primary axis; a second entry in yAxisLabel adds a right-hand axis fed by ds[1], so ds then
     * needs at least two elements.
     */
    public static ChartPanel createChart(String title, String xAxisLabel, String[] yAxisLabel, NumberAxis domainAxis, NumberAxis[] rangeAxes,
            XYDataset[] ds, Range xRange, Range[] yRange, boolean fastRenderer, boolean createChangeableDomainAxis) {
        XYItemRenderer itemRenderer;
        if (fastRenderer) {
            itemRenderer = new WUFIXYItemRenderer();
        } else {
            itemRenderer = new XYLineAndShapeRenderer(true, false);
        }

        // Zero is not forced into the domain auto range, so data from, for example, 100 to 200 is
        // not stretched to start at 0.
        if (domainAxis == null) {
            domainAxis = new MyNumberAxis();
        }
        domainAxis.setLabel(xAxisLabel);
        domainAxis.setAutoRangeIncludesZero(false);

        // Null arrays for rangeAxes or yRange become null entries, which createXYPlot replaces
        // with a new NumberAxis or leaves auto-ranged.
        XYPlot plot = createXYPlot(ds[0], domainAxis, rangeAxes == null ? null : rangeAxes[0], itemRenderer, xRange, yRange == null ? null : yRange[0]);
        ChartPanel cp = createChart(title, plot, createChangeableDomainAxis);
        // createChart(title, plot, ...) has already set fonts on the existing axes; the label is
        // applied afterwards on the plot's actual range axis.
        cp.getChart().getXYPlot().getRangeAxis().setLabel(yAxisLabel[0]);

        // create second axis if needed
        if (yAxisLabel.length > 1) {
            // The current primary axis already carries the fonts and paints set by createChart, so
            // it serves as the style template for both replacement axes.
            NumberAxis old = (NumberAxis) plot.getRangeAxis(0);
            NumberAxis axis1;
            NumberAxis axis2;
            // A second preset axis is used only if rangeAxes has at least two entries; otherwise a
            // new NumberAxis is built with the second label.
            if (rangeAxes == null || rangeAxes.length < 2) {
                axis2 = new NumberAxis(yAxisLabel[1]);
            } else {
                axis2 = rangeAxes[1];
                axis2.setLabel(yAxisLabel[1]);
            }
            // With no preset axes at all, the primary axis is replaced by a fresh NumberAxis;
            // otherwise rangeAxes[0] is reused and relabelled.
            if (rangeAxes == null || rangeAxes.length == 0) {
                axis1 = new NumberAxis(yAxisLabel[0]);
            } else {
                axis1 = rangeAxes[0];
                axis1.setLabel(yAxisLabel[0]);
            }

            // Copying fonts and paints here is required because these axes were created or passed
            // in after createChart styled the plot, and would otherwise keep their own defaults.
            for (NumberAxis axis : new NumberAxis[] { axis1, axis2 }) {
                axis.setLabelFont(old.getLabelFont());
                axis.setTickLabelFont(old.getTickLabelFont());

                axis.setAxisLinePaint(old.getAxisLinePaint());
                axis.setTickLabelPaint(old.getTickLabelPaint());
                axis.setLabelPaint(old.getLabelPaint());
                axis.setTickMarkPaint(old.getTickMarkPaint());

                // Zero is not forced into either auto range and the lower margin is removed, so
                // each curve uses the full height of its own axis.
                axis.setAutoRangeIncludesZero(false);
                axis.setAutoRangeStickyZero(false);
                axis.setLowerMargin(0);
            }

            // Index 0 is the left axis and index 1 the secondary axis; the dataset at index 1 is
            // mapped to axis 1 so its values are scaled independently.
            plot.setRangeAxis(0, axis1);
            plot.setRangeAxis(1, axis2);

            plot.setDataset(1, ds[1]);
            plot.mapDatasetToRangeAxis(1, 1);

            // The second series always uses a plain line renderer, whatever fastRenderer says.
            plot.setRenderer(1, new XYLineAndShapeRenderer(true, false));
            // With two y axes the domain margins are removed, so both curves span the full plot
            // width.
            plot.getDomainAxis().setUpperMargin(0);
            plot.getDomainAxis().setLowerMargin(0);
        }

        return cp;
    }

    /**
     * Builds a vertical category plot with transparent background, the same insets as the XY plot,
     * and an optional fixed y range.
     */
    public static CategoryPlot createCategoryPlot(DefaultCategoryDataset dataset, CategoryAxis domainAxis, NumberAxis rangeAxis,
            AbstractCategoryItemRenderer renderer, Range yRange) {
        CategoryPlot plot = new CategoryPlot(dataset, domainAxis, rangeAxis, renderer);
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(null);

        // The plot returned by the constructor already holds rangeAxis, so these lines copy the
        // axis's paints and label font from that axis.
        ValueAxis old = plot.getRangeAxis();
        rangeAxis.setAxisLinePaint(old.getAxisLinePaint());
        rangeAxis.setTickLabelPaint(old.getTickLabelPaint());
        rangeAxis.setLabelPaint(old.getLabelPaint());
        rangeAxis.setTickMarkPaint(old.getTickMarkPaint());
        rangeAxis.setLabelFont(old.getLabelFont());
        plot.setRangeAxis(rangeAxis);

        // Insets are top, left, bottom, right in pixels; the extra right inset leaves room for the
        // last tick label.
        plot.setInsets(new RectangleInsets(4, 8, 4, 14));
        plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));

        // inject range Y into axis
        ValueAxis axis = plot.getRangeAxis();
        // Setting both the range and the default auto range keeps the given y range when the axis
        // is later reset or auto-ranged; with null the axis auto-ranges from the data.
        if (yRange != null) {
            axis.setRange(yRange);
            axis.setDefaultAutoRange(yRange);
        }

        return plot;
    }

    /**
     * Null arguments get defaults: a MyNumberAxis for the domain, a plain NumberAxis for the range
     * and a WUFIXYItemRenderer; xRange and yRange, when not null, become both the current and the
     * default auto range of their axes.
     */
    public static XYPlot createXYPlot(XYDataset ds, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer, Range xRange, Range yRange) {
        XYItemRenderer itemRenderer = renderer;

        if (domainAxis == null) {
            domainAxis = new MyNumberAxis();
        }
        // Only NumberAxis instances have the zero-inclusion flag, so period or other axes passed
        // in are left unchanged.
        if (domainAxis instanceof NumberAxis) {
            ((NumberAxis) domainAxis).setAutoRangeIncludesZero(false);
        }
        if (rangeAxis == null) {
            rangeAxis = new NumberAxis();
        }
        if (itemRenderer == null) {
            itemRenderer = new WUFIXYItemRenderer();
        }

        // The anonymous subclass changes panning so the visible domain can never leave each axis's
        // default auto range.
        XYPlot plot = new XYPlot(ds, domainAxis, rangeAxis, itemRenderer) {
            private static final long serialVersionUID = 3731945086065560970L;

            @SuppressWarnings("rawtypes")
            @Override
            public void panDomainAxes(double percent, PlotRenderingInfo info, Point2D source) {
                // Panning is skipped when disabled or when the drag amounts to no movement at all.
                if (!isDomainPannable()) {
                    return;
                }
                // A zero percent would produce the same range and only trigger a redundant change
                // event.
                if (percent == 0.) {
                    return;
                }
                int domainAxisCount = getDomainAxisCount();

                Class timePeriod = null;
                for (int i = 0; i < domainAxisCount; i++) {
                    ValueAxis axis = getDomainAxis(i);
                    if (axis == null) {
                        continue;
                    }
                    // For an inverted axis the direction of the shift is flipped, so dragging
                    // still moves the data the way the mouse goes.
                    if (axis.isInverted()) {
                        percent = -percent;
                    }
                    Range range = axis.getRange();
                    double length = range.getLength();
                    // The shift is a fraction of the visible length; for a range 0 to 100 and
                    // percent 0.1, adj is 10 and the new range is 10 to 110.
                    double adj = length * percent;
                    double lower = range.getLowerBound() + adj;
                    double upper = range.getUpperBound() + adj;

                    // If the shifted range would cross the default auto range (for example 10 to
                    // 110 when the default is 0 to 100), the whole pan stops at this axis and
                    // later axes are not moved.
                    Range defRange = axis.getDefaultAutoRange();
                    if (lower < defRange.getLowerBound() || upper > defRange.getUpperBound()) {
                        return;
                    }

                    // On a period axis the auto-range period class is switched to WufiMillisecond
                    // only for this setRange call and restored afterwards; the clamping keeps the
                    // bounds inside the default range.
                    if (axis instanceof WUFIPeriodAxis) {
                        timePeriod = ((WUFIPeriodAxis) axis).getAutoRangeTimePeriodClass();
                        ((WUFIPeriodAxis) axis).setAutoRangeTimePeriodClass(WufiMillisecond.class);
                        lower = Math.max(defRange.getLowerBound(), lower);
                        upper = Math.min(defRange.getUpperBound(), upper);
                    }
                    // The two true flags make setRange keep the axis's auto range disabled and
                    // notify listeners so the chart repaints.
                    axis.setRange(new Range(lower, upper), true, true);
                    // timePeriod is only non-null after a period axis was seen, so the class saved
                    // above is restored only on such axes.
                    if (timePeriod != null && (axis instanceof WUFIPeriodAxis)) {
                        ((WUFIPeriodAxis) axis).setAutoRangeTimePeriodClass(timePeriod);
                    }
                }
            }

        };
        // A null background paint lets the panel background show through the plot area.
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(null);

        ValueAxis old = plot.getRangeAxis();
        rangeAxis.setAxisLinePaint(old.getAxisLinePaint());
        rangeAxis.setTickLabelPaint(old.getTickLabelPaint());
        rangeAxis.setLabelPaint(old.getLabelPaint());
        rangeAxis.setTickMarkPaint(old.getTickMarkPaint());
        rangeAxis.setLabelFont(old.getLabelFont());
        plot.setRangeAxis(rangeAxis);

        // Insets are top, left, bottom, right in pixels; the larger right inset leaves room for
        // the last domain tick label.
        plot.setInsets(new RectangleInsets(4, 8, 4, 14));

        // inject range X into axis
        ValueAxis axis = plot.getDomainAxis();
        // Setting both range and default auto range makes the given x range the panning limit used
        // in panDomainAxes and the target of a later auto-range reset.
        if (xRange != null) {
            axis.setRange(xRange);
            axis.setDefaultAutoRange(xRange);
        }

        // inject range Y into axis
        axis = plot.getRangeAxis();
        if (yRange != null) {
            axis.setRange(yRange);
            axis.setDefaultAutoRange(yRange);
        }
        return plot;
    }

    /**
     * Wraps any plot in a panel without a legend, then sets fonts, auto ranging and, if
     * createChangeableDomainAxis is true, tooltips on every axis of an XY or category plot.
     */
    public static ChartPanel createChart(String title, Plot plot, boolean createChangeableDomainAxis) {
        JFreeChart chart = new JFreeChart(title, CHART_TITLE_FONT, plot, false);
        // The current chart theme is applied first, so every setting after this line overrides the
        // theme rather than being overwritten by it.
        ChartFactory.getChartTheme().apply(chart);

        // A null background keeps the chart transparent on screen; copy, save and print
        // temporarily swap in white through saveColors.
        chart.setBackgroundPaint(null);
        // Stroke normalisation lets Java2D adjust line coordinates so thin lines render
        // consistently.
        chart.getRenderingHints().put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        chart.getTitle().setExpandToFitSpace(false);

        // The panel is created with the properties and zoom entries switched off and the save and
        // print entries switched on; tooltips are disabled in the constructor.
        ChartPanel cp = new ChartPanel(chart, false, true, true, false, false) {
            private static final long serialVersionUID = 5556929526498674195L;

            // These two fields are set by saveColors and read by restoreColors to know which plot
            // type's gridline paints were swapped; restoreColors sets both back to null.
            XYPlot xyPlot = null;
            CategoryPlot categoryPlot = null;
            // axisMenu, axisSep and buttonGroup have no initialisers because createPopupMenu,
            // which ChartPanel's constructor calls, assigns them before this class's field
            // initialisers run; an initialiser here would overwrite those values.
            private ButtonGroup buttonGroup;
            private JMenu axisMenu;
            private JSeparator axisSep;
            private Paint savedBackgroundPaint;
            private Paint savedRangeGridlinePaint;
            private Paint savedDomainGridlinePaint;

            // Stores the current chart background and plot gridline paints, then sets a white
            // background and light gray gridlines; restoreColors must follow on the same chart to
            // put the stored paints back.
            private void saveColors(JFreeChart chart) {
                Plot plot = chart.getPlot();
                savedBackgroundPaint = chart.getBackgroundPaint();
                chart.setBackgroundPaint(Color.WHITE);
                xyPlot = null;
                categoryPlot = null;

                if (plot instanceof XYPlot) {
                    xyPlot = (XYPlot) plot;
                }
                if (plot instanceof CategoryPlot) {
                    categoryPlot = (CategoryPlot) plot;
                }

                if (xyPlot != null) {
                    savedRangeGridlinePaint = xyPlot.getRangeGridlinePaint();
                    savedDomainGridlinePaint = xyPlot.getDomainGridlinePaint();
                    xyPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
                    xyPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
                } else if (categoryPlot != null) {
                    savedRangeGridlinePaint = categoryPlot.getRangeGridlinePaint();
                    savedDomainGridlinePaint = categoryPlot.getDomainGridlinePaint();
                    categoryPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
                    categoryPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
                }
            }

            // Writes back the paints stored by saveColors; if neither plot field was set, only the
            // chart background is restored.
            private void restoreColors(JFreeChart chart) {
                // restore colors
                chart.setBackgroundPaint(savedBackgroundPaint);
                if (xyPlot != null) {
                    xyPlot.setRangeGridlinePaint(savedRangeGridlinePaint);
                    xyPlot.setDomainGridlinePaint(savedDomainGridlinePaint);
                } else if (categoryPlot != null) {
                    categoryPlot.setRangeGridlinePaint(savedRangeGridlinePaint);
                    categoryPlot.setDomainGridlinePaint(savedDomainGridlinePaint);
                }
                xyPlot = null;
                categoryPlot = null;
            }

            // Ignores the mouse position and returns the panel's own tooltip text instead of
            // looking up a chart entity under the cursor.
            @Override
            public String getToolTipText(MouseEvent e) {
                return getToolTipText();
            }

            // Copies the chart with the white export colours and puts the screen colours back
            // after the copy.
            @Override
            public void doCopy() {
                JFreeChart chart = getChart();
                saveColors(chart);
                super.doCopy();
                restoreColors(chart);
            }

            // Adds the scaling submenu at the top of the popup only for panels created with
            // createChangeableDomainAxis; each entry writes its axis index into Config, which then
            // updates every bound AxisButtonGroup.
            @Override
            protected JPopupMenu createPopupMenu(boolean properties, boolean copy, boolean save, boolean print, boolean zoom) {
                JPopupMenu pm = super.createPopupMenu(properties, copy, save, print, zoom);

                // Hours store 0, months store 2 and quarters store 1 through setUsedAxis; these
                // numbers must match the button order in AxisButtonGroup.
                if (createChangeableDomainAxis) {
                    JRadioButtonMenuItem axisDefault = new JRadioButtonMenuItem(
                            new MenuAction("hours") {
                                private static final long serialVersionUID = 2442699488679504833L;

                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    Config.getInstance().setUsedAxis(0);
                                }
                            });
                    JRadioButtonMenuItem axisMonth = new JRadioButtonMenuItem(
                            new MenuAction("months") {
                                private static final long serialVersionUID = -7507043821830482220L;

                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    Config.getInstance().setUsedAxis(2);
                                }
                            });
                    JRadioButtonMenuItem axisQuarter = new JRadioButtonMenuItem(
                            new MenuAction("quarters") {
                                private static final long serialVersionUID = -2099833671051460194L;

                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    Config.getInstance().setUsedAxis(1);
                                }
                            });
                    axisMenu = new JMenu(Translator.translate("axis.scaling.x"));
                    axisMenu.add(axisDefault);
                    axisMenu.add(axisMonth);
                    axisMenu.add(axisQuarter);
                    axisSep = new JPopupMenu.Separator();
                    // Buttons are passed as default, quarter, month so that their index in the
                    // group equals the axis number stored by the actions above.
                    buttonGroup = new AxisButtonGroup(axisDefault, axisQuarter, axisMonth);
                    // Index 0 places the submenu above the standard entries, with the separator
                    // right below it.
                    pm.insert(axisMenu, 0);
                    pm.insert(axisSep, 1);
                }

                return pm;
            }

            // Before showing the popup, decides whether the scaling submenu is visible; it is
            // shown only when the click lies on or below the bottom of an XY plot's visible range
            // and within the visible domain, which is the area of the x axis.
            @Override
            protected void displayPopupMenu(int x, int y) {
                // The flag check comes first because axisMenu and axisSep exist only when the
                // submenu was created.
                if (createChangeableDomainAxis && !(getChart().getPlot() instanceof XYPlot)) {
                    // the axis scaling is only for the time axis of an XY plot
                    axisMenu.setVisible(false);
                    axisSep.setVisible(false);
                } else if (createChangeableDomainAxis) {
                    // The click position is converted into data values through both axes, so the
                    // test compares data coordinates against the visible axis ranges.
                    Point2D p = new Point(x, y);
                    Rectangle2D plotArea = getScreenDataArea();
                    XYPlot plot = getChart().getXYPlot();
                    double chartX = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
                    double chartY = plot.getRangeAxis().java2DToValue(p.getY(), plotArea, plot.getRangeAxisEdge());
                    Range rangeAxisRange = plot.getRangeAxis().getRange();
                    Range domainRange = plot.getDomainAxis().getRange();
                    double minY = rangeAxisRange.getLowerBound();

                    // For a visible y range of 0 to 50 and x range of 0 to 8760, a click that maps
                    // to y = -3 and x = 4000 shows the submenu; one that maps to y = 10 hides it.
                    if (chartY <= minY && (chartX >= domainRange.getLowerBound() && chartX <= domainRange.getUpperBound())) {
                        axisMenu.setVisible(true);
                        axisSep.setVisible(true);
                    } else {
                        axisMenu.setVisible(false);
                        axisSep.setVisible(false);
                    }
                }

                super.displayPopupMenu(x, y);
            }

            /**
             * Opens a file chooser and gives the user an opportunity to save the chart in PNG format.
             *
             * @throws IOException
             *             if there is an I/O error.
             */
            @Override
            public void doSaveAs() throws IOException {
                Config config = Config.getInstance();
                JFreeChart chart = getChart();
                // The export colours are set before the dialog opens and must be restored on every
                // exit, which the code does both on an I/O error and after the loop.
                saveColors(chart);

                JFileChooser fc = new JFileChooser(config.getLastSaveAsDir());
                ExtensionFileFilter filter = new ExtensionFileFilter(localizationResources.getString("PNG_Image_Files"), ".png");
                fc.addChoosableFileFilter(filter);

                File f = null;
                boolean cancel = false;
                // The loop re-shows the dialog when the user refuses to overwrite an existing
                // file, preselecting the last chosen file; cancelling the dialog or the overwrite
                // prompt ends it.
                while (!cancel) {
                    if (f != null) {
                        fc.setSelectedFile(f);
                    }

                    int option = fc.showSaveDialog(this);
                    if (option == JFileChooser.APPROVE_OPTION) {
                        String filename = fc.getSelectedFile().getPath();
                        // A name without the .png ending gets it appended, so "plot" becomes
                        // "plot.png" and the existence check uses the final name.
                        if (!filename.endsWith(".png")) {
                            filename = filename + ".png";
                        }

                        // does the file already exist?
                        f = new File(filename);
                        if (f.exists()) {
                            int ret = GuiUtil.showOverwriteDialog(this);
                            // Cancel or closing the prompt abandons saving; a no answer continues
                            // the loop and asks for another name; any other answer falls through
                            // and overwrites.
                            if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
                                cancel = true;
                                continue;
                            } else if (ret == JOptionPane.NO_OPTION) {
                                continue; // try again
                            }
                        }
                        // The PNG is written at the panel's current pixel size; on failure the
                        // screen colours are restored before the exception propagates.
                        try {
                            ChartUtils.saveChartAsPNG(new File(filename), getChart(), getWidth(), getHeight());
                        } catch (IOException e) {
                            restoreColors(chart);
                            throw e;
                        }
                        // The folder of the saved file is remembered in Config so the next save
                        // dialog opens there.
                        config.setLastSaveAsDir(f.getParent());
                        cancel = true;
                    } else {
                        cancel = true;
                    }
                }
                restoreColors(chart);

            }

            // Prints with the export colours and restores the screen colours afterwards, passing
            // on the page result from ChartPanel.
            @Override
            public int print(Graphics g, PageFormat pf, int pageIndex) {
                JFreeChart chart = getChart();
                saveColors(chart);
                int result = super.print(g, pf, pageIndex);
                restoreColors(chart);
                return result;
            }

        };
        // Mouse zooming is disabled on both axes; the domain axis of an XY plot can still be
        // panned through the override in createXYPlot.
        cp.setDomainZoomable(false);
        cp.setRangeZoomable(false);
        cp.setDoubleBuffered(true);
        cp.setPreferredSize(new Dimension(CHARTWIDTH, CHARTHEIGHT));
        // Very large maximum draw sizes stop the panel from scaling up a smaller rendering, so
        // large panels are drawn at their real size.
        cp.setMaximumDrawWidth(Integer.MAX_VALUE);
        cp.setMaximumDrawHeight(Integer.MAX_VALUE);

        // Relabels and adds icons to the standard popup entries, which already exist together with
        // any scaling submenu once the constructor returns.
        improvePopupMenu(cp.getPopupMenu());

        Font labelFont;
        Font tickFont;
        // With the Config font enabled, labels and ticks share one font of that name at size 12;
        // otherwise the class constants are used.
        if (Config.isFontEnabled()) {
            labelFont = new Font(Config.getDefaultFontName(), Font.PLAIN, 12);
            tickFont = labelFont;
        } else {
            labelFont = CHART_AXIS_LABEL_FONT;
            tickFont = CHART_AXIS_TICK_LABEL_FONT;
        }

        // Every range and domain axis of the plot gets the fonts and auto ranging, so axis ranges
        // set earlier by createXYPlot are recomputed from the data unless the axis adjusts them
        // itself.
        if (plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;

            for (int i = 0; i < xyPlot.getRangeAxisCount(); i++) {
                ValueAxis axis = xyPlot.getRangeAxis(i);
                axis.setLabelFont(labelFont);
                axis.setTickLabelFont(tickFont);
                axis.setAutoRange(true);
            }
            for (int i = 0; i < xyPlot.getDomainAxisCount(); i++) {
                ValueAxis axis = xyPlot.getDomainAxis(i);
                axis.setLabelFont(labelFont);
                axis.setTickLabelFont(tickFont);
                axis.setAutoRange(true);
            }
            // With the scaling option, XY tooltips show the x value as a month abbreviation and y
            // with two decimals, for example an x in March and y 12.345 give "Mar = 12.35"; the
            // panel's getToolTipText override still decides what is displayed.
            if (createChangeableDomainAxis) {
                StandardXYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator("{1} = {2}", new SimpleDateFormat("MMM"),
                        new DecimalFormat("0.00"));
                xyPlot.getRenderer().setDefaultToolTipGenerator(toolTipGenerator);
            }
            xyPlot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        } else if (plot instanceof CategoryPlot) {
            CategoryPlot categoryPlot = (CategoryPlot) plot;
            for (int i = 0; i < categoryPlot.getRangeAxisCount(); i++) {
                ValueAxis axis = categoryPlot.getRangeAxis(i);
                axis.setLabelFont(labelFont);
                axis.setTickLabelFont(tickFont);
                axis.setAutoRange(true);
            }
            for (int i = 0; i < categoryPlot.getDomainAxisCount(); i++) {
                CategoryAxis axis = categoryPlot.getDomainAxis(i);
                axis.setLabelFont(labelFont);
                axis.setTickLabelFont(tickFont);
            }
            // Category tooltips show only the category key given by the {1} placeholder.
            if (createChangeableDomainAxis) {
                CategoryToolTipGenerator toolTipGenerator = new StandardCategoryToolTipGenerator("{1}", new DecimalFormat("0.00"));
                categoryPlot.getRenderer().setDefaultToolTipGenerator(toolTipGenerator);
            }
            categoryPlot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        }

        return cp;
    }

    /**
     * Walks only the top-level popup entries: the "Save as" submenu gets a translated title, and
     * the copy and print items get a translated text and an icon matched by their action command.
     */
    private static void improvePopupMenu(JPopupMenu pm) {
        Component component;
        JMenuItem jm;
        for (int i = 0; i < pm.getComponentCount(); i++) {
            component = pm.getComponent(i);
            if (component instanceof JMenu) {
                JMenu menu = (JMenu) component;
                // The submenu is matched by its English text, so it is translated only while the
                // panel still uses that label.
                if (Objects.equals("Save as", menu.getText())) {
                    menu.setText(Translator.translate("save.as"));
                }
            } else if (component instanceof JMenuItem) {
                jm = (JMenuItem) component;
                // Other commands are left untouched because the switch has no default branch.
                switch (jm.getActionCommand()) {
                case ChartPanel.COPY_COMMAND:
                    jm.setIcon(GuiUtil.fromIconCode(FontAwesome.FILE_IMAGE_O));
                    jm.setText(Translator.translate("copy"));
                    break;
                case ChartPanel.PRINT_COMMAND:
                    jm.setIcon(GuiUtil.fromIconCode(FontAwesome.PRINT));
                    jm.setText(Translator.translate("print"));
                    break;
                }
            }
        }
    }

    /**
     * Uses the first two values as lower and upper bound, for example {0, 100} gives the range 0
     * to 100; further values are ignored and shorter arrays give null.
     */
    public static Range createRange(double[] minmax) {
        if (minmax.length > 1) {
            return new Range(minmax[0], minmax[1]);
        }
        return null;
    }

    /**
     * Updates an existing panel in place: title, axis labels and, where given, fixed ranges; a
     * null range switches the axis back to auto ranging, and null data leaves the dataset
     * unchanged.
     */
    public static void setData(ChartPanel chartPanel, String title, String xAxisLabel, String yAxisLabel, double[][] data, Range xRange, Range yRange) {
        JFreeChart chart = chartPanel.getChart();
        chart.setTitle(title);

        Plot plot = chart.getPlot();
        if (plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            ValueAxis axis = xyPlot.getDomainAxis();
            axis.setLabel(xAxisLabel);
            if (xRange != null) {
                axis.setRange(xRange);
                axis.setDefaultAutoRange(xRange);
            } else {
                axis.setAutoRange(true);
            }

            axis = xyPlot.getRangeAxis();
            axis.setLabel(yAxisLabel);
            if (yRange != null) {
                axis.setRange(yRange);
                axis.setDefaultAutoRange(yRange);
            } else {
                axis.setAutoRange(true);
            }

            // New data is passed on only when the plot's dataset is a WUFIXYDataset; other dataset
            // types keep their data.
            if (data != null) {
                XYDataset ds = xyPlot.getDataset();
                if (ds instanceof WUFIXYDataset) {
                    ((WUFIXYDataset) ds).setData(data);
                }
            }
        } else if (plot instanceof CategoryPlot) {
            // Category axes have no numeric range, so only their label is updated and xRange is
            // ignored for this plot type.
            CategoryPlot categoryPlot = (CategoryPlot) plot;

            CategoryAxis categoryAxis = categoryPlot.getDomainAxis();
            categoryAxis.setLabel(xAxisLabel);

            ValueAxis axis = categoryPlot.getRangeAxis();
            axis.setLabel(yAxisLabel);
            if (yRange != null) {
                axis.setRange(yRange);
                axis.setDefaultAutoRange(yRange);
            } else {
                axis.setAutoRange(true);
            }

            if (data != null) {
                CategoryDataset dataset = categoryPlot.getDataset();
                if (dataset instanceof WUFIXYDataset) {
                    ((WUFIXYDataset) dataset).setData(data);
                }
            }
        }

    }

    /**
     * Keeps the scaling radio buttons in line with the axis setting in Config: the selected button
     * index always follows the value of usedAxes.
     */
    private static class AxisButtonGroup extends ButtonGroup {
        private static final long serialVersionUID = 5897936958619021212L;
        /**
         * The property starts from the current Config value and is bound to Config.usedAxes()
         * below, so it cannot be set directly.
         */
        private final IntegerProperty axisProperty = new SimpleIntegerProperty(Config.getInstance().getUsedAxis());

        public AxisButtonGroup(JRadioButtonMenuItem axisDefault, JRadioButtonMenuItem axisQuarter, JRadioButtonMenuItem axisMonth) {
            super();
            super.add(axisDefault);
            super.add(axisQuarter);
            super.add(axisMonth);
            // The listener is added before binding so that any value change caused by bind already
            // selects the matching button.
            axisProperty.addListener((observable, oldValue, newValue) -> {
                setAxis(newValue.intValue());
            });
            // Binding makes every change of the Config axis, for example from another panel's
            // menu, reselect the button here.
            axisProperty.bind(Config.getInstance().usedAxes());
            // This call covers the case where binding does not change the value and therefore
            // fires no listener.
            setAxis(axisProperty.get());
        }

        /**
         * usedAxis indexes the buttons in insertion order, 0 for hours, 1 for quarters and 2 for
         * months; a value outside 0 to 2 makes the list lookup throw.
         */
        public void setAxis(int usedAxis) {
            setSelected(buttons.get(usedAxis).getModel(), true);
        }

    }

    /**
     * Builds a new domain axis for the given Config axis value: an hours number axis, a two-row
     * quarter and year period axis, or a month period axis; any other value returns null.
     */
    public static ValueAxis getDomainAxis(int usedAxis) {
        ValueAxis xAxis = null;

        switch (usedAxis) {
        case Config.DEFAULT_AXIS:
            xAxis = new MyNumberAxis(UnitDescriptions.full(UnitDescriptions.HOUR));
            break;
        case Config.QUARTER_AXIS: {
            // Two label rows are created, the first showing quarters and the second the year.
            PeriodAxisLabelInfo[] periodAxisLabelInfo = new PeriodAxisLabelInfo[2];
            periodAxisLabelInfo[0] = new PeriodAxisLabelInfo(WufiQuarter.class, new WUFIQuarterDateFormat(TimeZone.getDefault()) {
                private static final long serialVersionUID = 230347879253236310L;

                @Override
                public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
                    // Calendar months are zero-based, so dividing by three maps January to March
                    // to quarter index 0; May is month 4 and gives index 1.
                    calendar.setTime(date);
                    int month = calendar.get(Calendar.MONTH);
                    int quarter = month / 3;
                    toAppendTo.append(ROMAN_QUARTERS[quarter]);
                    return toAppendTo;
                }
            });
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            periodAxisLabelInfo[1] = new PeriodAxisLabelInfo(WufiYear.class, sdf);

            // Both period arguments are WufiMonth instances created at construction time, before
            // setLabelInfo replaces the default labels.
            xAxis = new WUFIPeriodAxis("", new WufiMonth(), new WufiMonth());
            ((WUFIPeriodAxis) xAxis).setLabelInfo(periodAxisLabelInfo);
            break;
        }
        // One label row shows each month followed by its year, formatted with the pattern "MMM.
        // yyyy".
        case Config.MONTH_AXIS: {
            PeriodAxisLabelInfo[] periodAxisLabelInfo = new PeriodAxisLabelInfo[1];
            SimpleDateFormat sdf = new SimpleDateFormat("MMM. yyyy");
            periodAxisLabelInfo[0] = new PeriodAxisLabelInfo(WufiMonth.class, sdf);

            xAxis = new WUFIPeriodAxis("", new WufiMonth(), new WufiMonth());
            Font font = new Font("San Serif", Font.PLAIN, 12);
            xAxis.setTickLabelFont(font);
            ((WUFIPeriodAxis) xAxis).setLabelInfo(periodAxisLabelInfo);
            break;
        }
        }
        return xAxis;
    }

    /**
     * Sets the chart's right padding to suit the domain axis chosen in Config, keeping the top,
     * left and bottom padding.
     */
    public static void setPadding(ChartPanel chartPanel) {
        JFreeChart chart = chartPanel.getChart();
        XYPlot xyPlot = chart.getXYPlot();
        ValueAxis domainAxis = xyPlot.getDomainAxis();

        double maxLabel;
        XYDataset dataset = xyPlot.getDataset();
        // The last x value of the first series is taken as the widest tick label; with no series
        // or no items it defaults to 1.0.
        if (dataset.getSeriesCount() > 0 && dataset.getItemCount(0) > 0) {
            maxLabel = dataset.getX(0, dataset.getItemCount(0) - 1).doubleValue();
        } else {
            maxLabel = 1.0;
        }

        int rightInset;
        Config config = Config.getInstance();
        // The inset depends on the axis setting in Config, not on the axis actually installed on
        // this chart.
        switch (config.getUsedAxis()) {
        case Config.DEFAULT_AXIS: {
            FontMetrics fm = chartPanel.getFontMetrics(domainAxis.getTickLabelFont());
            // For the hours axis the inset is a third of the text width of the last x value; if
            // "8760" is 27 pixels wide, integer division gives 9.
            rightInset = fm.stringWidth(Integer.toString((int) maxLabel)) / 3;
            break;
        }
        case Config.QUARTER_AXIS: {
            rightInset = 0;
            break;
        }
        case Config.MONTH_AXIS: {
            rightInset = 6;
            break;
        }
        default: {
            rightInset = 0;
            break;
        }
        }

        // RectangleInsets takes top, left, bottom, right, so only the right value changes.
        RectangleInsets insets = chart.getPadding();
        chart.setPadding(new RectangleInsets(insets.getTop(), insets.getLeft(), insets.getBottom(), rightInset));
    }
}
