package de.syvalio.post.util;

import de.syvalio.post.types.WUFIPostType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for interpreting table style data structures.
 *
 */
public class TextFileInterpreter {

    private final static double HUMIDITY_IN_PERCENT = 0.01F;
	private final static int HUMIDITY = 1;
	private final TextFileScanner tfs;
    
	private int colTime = -1;
    private int colTeta = -1;
    private int colFi = -1;
    private int nCols = -1;
    private double fiFactor = 1.0;
    private boolean detected = false;
    private boolean invalid = false;
    private List<ClimateDataType> data = new ArrayList<ClimateDataType>();
    private double[] min = null;
    private double[] max = null;

    /**
     * Interpret the scanned file content and store data for further operations.
     * 
     * @param tfs
     *            scanner holding the file content
     */
    public TextFileInterpreter(TextFileScanner tfs) {
    	this(tfs, null);
    }
    
    /**
     * Interpret the scanned file content and store data for further operations.
     * 
     * @param tfs
     *            scanner holding the file content
     * @param postType
     *            If a special PostType is given only the indexes in postType are used
     */
    public TextFileInterpreter(TextFileScanner tfs, WUFIPostType postType) {
    	this.tfs = tfs;
    	// Column indexes from postType are used only for exactly three columns with all three
    	// indexes set. Otherwise the columns are detected from their value ranges.
    	if (postType != null && tfs.getNumberOfColumns() == 3 &&
    			postType.getColumnIndexRH() >= 0 &&
    			postType.getColumnIndexTemp() >= 0 &&
    			postType.getColumnIndexTime() >= 0) {
    		colTime = postType.getColumnIndexTime();
    		colTeta = postType.getColumnIndexTemp();
    		colFi = postType.getColumnIndexRH();
			// A maximum up to 1.0 means humidity is a fraction. Above that it is taken as percent
			// and scaled by 0.01, e.g. 95 becomes 0.95.
			if (tfs.getMaxima().get(colFi) <= 1.0) {
				fiFactor = 1;
			} else {
				fiFactor = HUMIDITY_IN_PERCENT;
			}
    		readData();
    	} else {
    		tryToInterpret();
    	}
    }
  
    /**
     * Return interpreted column index of remaining data type.
     * 
     * @param id1 Interpreted column index of first data type.
     * @param id2 Interpreted column index of second data type.
     * @return Interpreted column index of remaining data type or -1 on error (id1 or id2 not valid).
     */
    private int remainingIndex(int id1, int id2) {
        // For the three columns 0 to 2, returns the one not named by id1 and id2, e.g. (0, 2)
        // gives 1. Equal or out-of-range ids give -1.
        switch (id1) {
            case 0:
                switch (id2) {
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    default: return -1;
                }
            case 1:
                switch (id2) {
                    case 0:
                        return 2;
                    case 2:
                        return 0;
                    default: return -1;
                }
            case 2:
                switch (id2) {
                    case 0:
                        return 1;
                    case 1:
                        return 0;
                    default: return -1;
                }
            default: return -1;
        }
    }

    /**
     * Detect the time, temperature and relative humidity columns of a
     * three-column file from the column order and value ranges.
     */
    private void tryToInterpret() {
        // nCols is set only here, so it stays -1 when the indexes come from postType.
        nCols = tfs.getNumberOfColumns();
        if (nCols != 3) {
            return;
        }
        for (int i = 0; i < nCols; i++) {
        	// Only the first ascending column becomes time. Later columns are checked by value
        	// range.
        	if (colTime < 0 && tfs.isColAscending(i)) {
                 colTime = i;
        	} else {
        		double min = tfs.getMinima().get(i);
        		double max = tfs.getMaxima().get(i);
        		if (min > max) {
        		    invalid = true;
        		    return;
        		}
                // A humidity match ends the scan, so columns after it are not examined. A column
                // that fits no rule, e.g. 5 to 30, is filled in below by remainingIndex. For
                // example, an ascending hour column, then 5..30, then 40..95 yields time 0,
                // humidity 2 in percent, temperature 1.
                if ((min >= 0 && max <= 1)) {
                    colFi = i;
                    fiFactor = 1;
                    break;
                } else if ((min >= 0 && max > 70) && colFi < 0) {
                    colFi = i;
                    fiFactor = HUMIDITY_IN_PERCENT;
                    break;
                } else if (min < 0) {
                	colTeta = i;
                }
            }
        }
        if (colTime > -1 && colFi > -1 && colTeta < 0) {
            colTeta = remainingIndex(colTime, colFi);
        }
        if (colTime > -1 && colTeta > -1 && colFi < 0) {
            colFi = remainingIndex(colTime, colTeta);
        }
        readData();
    }

    private void readData() {
		// Without all three columns nothing is read: detected stays false, data stays empty, and
		// getMinima/getMaxima return null.
		if (colTime > -1 && colFi > -1 && colTeta > -1) {
			data = tfs.getAsClimateData(colTime, colTeta, colFi, fiFactor);
			// Both arrays are ordered time, temperature, humidity, with humidity scaled by
			// fiFactor.
			min = new double[3];
    		List<Double> v = tfs.getMinima();
    		min[0] = v.get(colTime);
    		min[1] = v.get(colTeta);
    		min[2] = v.get(colFi) * fiFactor;
			max = new double[3];
    		v = tfs.getMaxima();
    		max[0] = v.get(colTime);
    		max[1] = v.get(colTeta);
    		max[2] = v.get(colFi) * fiFactor;
			detected = true;
		}
    }

    /**
     * Return if meteorological data were detected.
     * 
     * @return True if meteorological data were detected, else false.
     */
    public boolean isDetected() {
        return detected;
    }

    /**
     * Return if meteorological data were detected, but are invalid.
     * 
     * @return True if meteorological data were detected, but invalid, else
     *         false.
     */
    public boolean isInvalid() {
        return invalid;
    }

    /**
     * Get number of data columns.
     * 
     * @return int Number of data columns.
     */
    public int getNCols() {
        return nCols;
    }

    /**
     * Get all detected data as List<ClimateDataType>.
     * 
     * @return List<ClimateDataType> List of data as simple list.
     */
    public List<ClimateDataType> getData() {
        return data;
    }
    
    public Date getDate() {
        return tfs.getDate();
    }

    public double getFiFactor() {
        return fiFactor;
    }
    
    public int getColTime() {
        return colTime;
    }
    
    public int getColFi() {
        return colFi;
    }

    public int getColTeta() {
        return colTeta;
    }

    /**
     * Return smallest value in each data column.
     * 
     * @return double[3] smallest value in each data column [MIN_HOUR], [MIN_TEMP], [MIN_REL_HUMIDITY]
     */
    public double[] getMinima() {
        return min;
    }

    /**
     * Return biggest value in each data column.
     * 
     * @return double[3] biggest value in each data column [MAX_HOUR], [MAX_TEMP], [MAX_REL_HUMIDITY]
     */
	public double[] getMaxima() {
		return max;
	}

}
