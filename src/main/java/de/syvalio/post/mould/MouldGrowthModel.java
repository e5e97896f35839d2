package de.syvalio.post.mould;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.Identifiable;

import java.util.List;

/**
 * The updated VTT model of mould growth (Hukka &amp; Viitanen 1999, Ojanen et al. 2010): computes the mould growth
 * index from an hourly climate series at a surface.
 */
public final class MouldGrowthModel {

	/** Hours of an unfavourable period with the first decline rate. */
	static final int DECLINE_HOURS_1 = 6;
	/** Hours of an unfavourable period after which the last decline rate holds. */
	static final int DECLINE_HOURS_2 = 24;
	/** Decline per hour in the first hours of an unfavourable period. */
	static final double DECLINE_1 = -0.00133;
	/** Decline per hour after a day of an unfavourable period. */
	static final double DECLINE_2 = -0.000667;

	private MouldGrowthModel() {
	}

	/**
	 * The sensitivity classes of the material surface.
	 */
	public enum Sensitivity implements Identifiable, Translatable {
		VERY_SENSITIVE(0, 1, 2, 1, 7, 2, 80),
		SENSITIVE(1, 0.578, 0.386, 0.3, 6, 1, 80),
		MEDIUM_RESISTANT(2, 0.072, 0.097, 0, 5, 1.5, 85),
		RESISTANT(3, 0.033, 0.014, 0, 3, 1, 85);

		private final int id;
		final double k11, k12, a, b, c, rhMin;

		Sensitivity(int id, double k11, double k12, double a, double b, double c, double rhMin) {
			this.id = id;
			this.k11 = k11;
			this.k12 = k12;
			this.a = a;
			this.b = b;
			this.c = c;
			this.rhMin = rhMin;
		}

		@Override
		public int id() {
			return id;
		}

		@Override
		public String translate() {
			return Translator.translate("sensitivity." + name().toLowerCase());
		}

		@Override
		public String toString() {
			return translate();
		}
	}

	/**
	 * The critical relative humidity of mould growth.
	 *
	 * @param t temperature [°C]
	 * @param s sensitivity class
	 * @return critical relative humidity [%]
	 */
	static double rhCrit(double t, Sensitivity s) {
		if (t > 20) {
			return s.rhMin;
		}
		return Math.max(-0.00267 * t * t * t + 0.160 * t * t - 3.13 * t + 100, s.rhMin);
	}

	/**
	 * Computes the mould growth index for each step of the climate series, hourly steps assumed.
	 *
	 * @param climate the climate at the surface: temperature [°C] and relative humidity [-]
	 * @param s       sensitivity class
	 * @return the mould growth index after each step
	 */
	public static double[] compute(List<ClimateDataType> climate, Sensitivity s) {
		double[] index = new double[climate.size()];
		double m = 0;
		int unfavourable = 0;
		for (int i = 0; i < index.length; i++) {
			ClimateDataType c = climate.get(i);
			double t = c.getTe();
			double rh = c.getRh() * 100;
			double crit = rhCrit(t, s);
			if (t > 0 && rh >= crit) {
				unfavourable = 0;
				double k1 = m < 1 ? s.k11 : s.k12;
				double x = (crit - rh) / (crit - 100);
				double mMax = s.a + s.b * x - s.c * x * x;
				double k2 = Math.max(1 - Math.exp(2.3 * (m - mMax)), 0);
				m += k1 * k2 / (7 * Math.exp(-0.68 * Math.log(t) - 13.9 * Math.log(rh) + 66.02)) / 168;
			} else {
				if (unfavourable < DECLINE_HOURS_1) {
					m += DECLINE_1;
				} else if (unfavourable >= DECLINE_HOURS_2) {
					m += DECLINE_2;
				}
				unfavourable++;
				m = Math.max(m, 0);
			}
			index[i] = m;
		}
		return index;
	}
}
