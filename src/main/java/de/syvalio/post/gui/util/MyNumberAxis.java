package de.syvalio.post.gui.util;

import org.jfree.chart.axis.NumberTickUnit;

/**
 * Number axis that jumps back to its default range when resized by a factor
 * of 0 or less; if a tick unit has been set, it is restored.
 *
 */
public class MyNumberAxis extends AbstractNumberAxis {

    private static final long serialVersionUID = 7159860754702698144L;
    /**
     * The last tick unit set for the axis.
     */
    private NumberTickUnit _unit;
    
    /**
     * Only this constructor removes the margins; the labelled one keeps the superclass margins.
     */
    public MyNumberAxis() {
        setLowerMargin(0);
        setUpperMargin(0);
    }

    public MyNumberAxis(String label) {
        super(label);
    }
    
    /**
     * Resizes the axis by some percent in direction of the given anchor value.
     * If the factor is <= 0 the default range is set.
     * 
     * @param percent the percent value
     * @param anchorValue the value to be the anchor for the resizing
     */
    @Override
    public void resizeRange(double percent, double anchorValue) {
        if(percent > 0.0) {
            super.resizeRange(percent, anchorValue);
        } else {
            // A factor of 0 or below resets to the default auto range and restores the last
            // explicitly set tick unit.
            setRange(getDefaultAutoRange());
            if (_unit != null) {
                setTickUnit(_unit);
            }
        }
    }
    
    @Override
    public void zoomRange(double lowerPercent, double upperPercent) {
        // Zooming switches on automatic tick selection so the ticks fit the new range. _unit is
        // kept for the next reset.
        if(!isAutoTickUnitSelection()) {
            setAutoTickUnitSelection(true);
        }
        super.zoomRange(lowerPercent, upperPercent);
    }
    
    @Override
    public void setTickUnit(NumberTickUnit unit) {
        super.setTickUnit(unit);
        // This records every unit passed through this overload so resizeRange can restore it.
        this._unit = unit;
    }
}
