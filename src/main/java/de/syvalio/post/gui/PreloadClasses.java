/*
 * Forces a set of JFreeChart support classes and one Swing HTML view class to be loaded and
 * initialized as soon as PreloadClasses itself is initialized. That cost is paid here rather than
 * at the first chart or HTML rendering. The class has no members, and only its static initializer
 * does any work.
 */
package de.syvalio.post.gui;

import org.slf4j.LoggerFactory;

public class PreloadClasses {

	static {

		// Class.forName with one argument loads and initializes each class through the class
		// loader of PreloadClasses.
		try {
			Class.forName("org.jfree.chart.block.RectangleConstraint");
			Class.forName("org.jfree.chart.block.LengthConstraintType");
			Class.forName("org.jfree.chart.block.EntityBlockParams");
			Class.forName("org.jfree.chart.block.BlockParams");
			Class.forName("org.jfree.chart.block.BorderArrangement");
			Class.forName("org.jfree.chart.block.LabelBlock");
			Class.forName("org.jfree.chart.block.CenterArrangement");
			Class.forName("org.jfree.chart.block.EntityBlockResult");
			Class.forName("org.jfree.chart.block.BlockResult");
			Class.forName("org.jfree.chart.plot.CrosshairState");
			Class.forName("org.jfree.text.G2TextMeasurer");
			Class.forName("org.jfree.text.TextUtilities");
			Class.forName("org.jfree.text.TextBlock");
			Class.forName("org.jfree.text.TextLine");
			Class.forName("org.jfree.text.TextFragment");
			Class.forName("org.jfree.text.TextBlockAnchor");

			Class.forName("org.jfree.util.Log");
			Class.forName("org.jfree.util.LogTarget");
			Class.forName("org.jfree.util.LogContext");
			Class.forName("org.jfree.util.ObjectUtilities");
			Class.forName("org.jfree.util.ShapeUtilities");

			Class.forName("org.jfree.base.modules.PackageManager");
			Class.forName("org.jfree.base.modules.ModuleInfo");

			Class.forName("org.jfree.ui.Size2D");
			Class.forName("org.jfree.ui.Layer");
			Class.forName("org.jfree.ui.StandardGradientPaintTransformer");
			Class.forName("org.jfree.ui.GradientPaintTransformType");

			Class.forName("org.jfree.chart.axis.AxisSpace");
			Class.forName("org.jfree.chart.axis.AxisState");
			Class.forName("org.jfree.chart.axis.Tick");
			Class.forName("org.jfree.chart.axis.ValueTick");
			Class.forName("org.jfree.chart.axis.NumberTick");
			Class.forName("org.jfree.chart.axis.TickType");
			Class.forName("org.jfree.chart.axis.AxisCollection");
			Class.forName("org.jfree.chart.LegendItemCollection");
			Class.forName("org.jfree.chart.LegendItem");
			Class.forName("org.jfree.chart.title.LegendGraphic");
			Class.forName("org.jfree.chart.title.LegendItemBlockContainer");
			Class.forName("org.jfree.chart.entity.LegendItemEntity");
			Class.forName("org.jfree.data.DomainOrder");
			Class.forName("javax.swing.text.html.BRView");

		} catch (ClassNotFoundException e1) {
			// A missing class is logged and every name after it is skipped, but PreloadClasses
			// still initializes normally; only ClassNotFoundException is caught here.
			LoggerFactory.getLogger(PreloadClasses.class).error(e1.getMessage(), e1);
		}

	}

}
