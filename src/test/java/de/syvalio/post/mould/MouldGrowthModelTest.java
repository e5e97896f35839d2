/*
 * Checks MouldGrowthModel.compute and rhCrit against synthetic hourly climates built by climate().
 * Several phases can be appended to one list. Each test then reads the index array at chosen hours
 * and compares values, growth steps or maxima with the model's constants.
 */
package de.syvalio.post.mould;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.mould.MouldGrowthModel.Sensitivity;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the VTT mould growth model. */
class MouldGrowthModelTest {

	/** Appends hours of constant climate. */
	static List<ClimateDataType> climate(List<ClimateDataType> list, int hours, float te, float rh) {
		// Time is the list size before the add, so an appended phase carries on the hour count:
		// 2000 wet hours and then 30 dry ones give times 0 to 2029.
		for (int i = 0; i < hours; i++) {
			ClimateDataType c = new ClimateDataType();
			c.setTime(list.size());
			c.setTe(te);
			c.setRh(rh);
			list.add(c);
		}
		return list;
	}

	@Test
	void growsOnlyAtOrAboveTheCriticalHumidity() {
		// At 25 °C the threshold lies between a humidity of 0.7999 and 0.8: after 500 hours the
		// first gives exactly zero and the second gives some growth.
		assertEquals(0, MouldGrowthModel.compute(climate(new ArrayList<>(), 500, 25, 0.7999f), Sensitivity.SENSITIVE)[499]);
		assertTrue(MouldGrowthModel.compute(climate(new ArrayList<>(), 500, 25, 0.8f), Sensitivity.SENSITIVE)[499] > 0);
		assertEquals(0, MouldGrowthModel.compute(climate(new ArrayList<>(), 500, 0, 1f), Sensitivity.VERY_SENSITIVE)[499]);
		// rhCrit returns percent, while climates carry humidity as a fraction.
		assertEquals(80.04, MouldGrowthModel.rhCrit(20, Sensitivity.SENSITIVE), 1e-9);
		assertEquals(85, MouldGrowthModel.rhCrit(20, Sensitivity.RESISTANT));
	}

	@Test
	void declinesInStepsAfterSixAndTwentyFourHours() {
		List<ClimateDataType> climate = climate(new ArrayList<>(), 2000, 25, 0.98f);
		double[] m = MouldGrowthModel.compute(climate(climate, 30, 25, 0.5f), Sensitivity.SENSITIVE);
		double grown = m[1999];
		// The dry phase starts at index 2000, so indices 2000 to 2005 are six dry hours, each
		// adding DECLINE_1. The index then stays flat until 2023, and index 2024, the 25th dry
		// hour, adds DECLINE_2.
		assertEquals(grown + 6 * MouldGrowthModel.DECLINE_1, m[2005], 1e-12);
		assertEquals(m[2005], m[2023], 1e-12);
		assertEquals(m[2023] + MouldGrowthModel.DECLINE_2, m[2024], 1e-12);
		// Dry hours with no earlier growth leave the index at zero.
		double[] dryOnly = MouldGrowthModel.compute(climate(new ArrayList<>(), 10, 25, 0.5f), Sensitivity.SENSITIVE);
		assertEquals(0, dryOnly[9]);
	}

	@Test
	void growthRateChangesWithK1AtIndexOne() {
		double[] m = MouldGrowthModel.compute(climate(new ArrayList<>(), 4000, 25, 1f), Sensitivity.VERY_SENSITIVE);
		int i = 1;
		// Finds the first hour at which the index reaches 1, then compares the growth step just
		// after it with the step just before it; the later step is about twice the earlier one.
		while (m[i] < 1) {
			i++;
		}
		double before = m[i - 1] - m[i - 2];
		double after = m[i + 1] - m[i];
		assertEquals(2, after / before, 0.05);
	}

	@Test
	void indexStaysBelowItsMaximum() {
		// Ten years of hourly values (87600) at 90 %, so that the index can approach its maximum.
		double[] m = MouldGrowthModel.compute(climate(new ArrayList<>(), 87600, 25, 0.9f), Sensitivity.SENSITIVE);
		double max = Arrays.stream(m).max().getAsDouble();
		assertTrue(max < 3.05 && max > 2.9, "index " + max);
	}

	@Test
	void sensitivityClassesAreOrdered() {
		List<ClimateDataType> climate = climate(new ArrayList<>(), 8760, 20, 0.95f);
		// Each class's maximum must be strictly lower than the one before, so the enum's
		// declaration order runs from the highest to the lowest index.
		double previous = Double.MAX_VALUE;
		for (Sensitivity s : Sensitivity.values()) {
			double max = Arrays.stream(MouldGrowthModel.compute(climate, s)).max().getAsDouble();
			assertTrue(max < previous, s + " " + max);
			previous = max;
		}
	}
}
