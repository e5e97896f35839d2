/*
 * Lists the selectable exposition classes, each with a numeric id, a translation key and its two
 * mould growth index limits. The limits are read through suppliers on every l1() or l2() call, and
 * tooltip() formats them next to the translated description.
 */
package de.syvalio.post.data;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.Identifiable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Optional;
import java.util.function.DoubleSupplier;

import org.jetbrains.annotations.Nullable;

public enum SignalModel  implements ExpositionClass {

	INTERIOR(1, "signal.limits.interior", () -> 1., () -> 2.),
	OTHER   (2, "signal.limits.other"   , () -> 2., () -> 3.),
	/**
	 * With l2 at Double.MAX_VALUE this class practically never reaches RED, and tooltip() prints
	 * "-" for that limit. Its id is 0 although it is declared third, so lookups by id do not
	 * follow declaration order.
	 */
	NONE    (0, "signal.limits.none"   , () -> 3., () -> Double.MAX_VALUE),
	ASHRAE  (3, "signal.limits.ashrae" , () -> 1., () -> 3.);

	private final NumberFormat LocalFormat;
	private final int id;
	private final DoubleSupplier l1;
	private final DoubleSupplier l2;
	private final Translatable description;

	SignalModel(int id, String description, DoubleSupplier l1, DoubleSupplier l2) {
		this.id = id;
		// Each constant gets its own default-locale number format with half-up rounding, no forced
		// decimals and at most ten, so 2.0 prints as "2" and 1.5 keeps its fraction.
		LocalFormat = DecimalFormat.getInstance();
		LocalFormat.setRoundingMode(RoundingMode.HALF_UP);
		LocalFormat.setMaximumFractionDigits(10);
		LocalFormat.setMinimumFractionDigits(0);
		this.description = new TranslationKey(description);
		this.l1 = l1;
		this.l2 = l2;
	}
	
	@Override
	public double l1() {
		return l1.getAsDouble();
	}

	@Override
	public double l2() {
		return l2.getAsDouble();
	}

	public String toString() {
		return translate();
	}

	public String translate() {
		return Translator.translate(description);
	}

	public String tooltip() {
		String l2;
		if (l2()==Double.MAX_VALUE) {
			l2 = "-";
		} else {
			l2 = LocalFormat.format(l2());
		}
		return Translator.translate(description + ".tooltip") + String.format(" (%s: %s; %s: %s)",
				Translator.translate("signal.limit1"), LocalFormat.format(l1()),
				Translator.translate("signal.limit2"), l2);
	}

	public int id() {
		return id;
	}

	public static SignalModel of(int id, SignalModel orElse) {
		return Identifiable.of(SignalModel.class, id, orElse);
	}

	/**
	 * A null string returns orElse directly, while a non-numeric string makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static SignalModel ofIdString(@Nullable String idString, SignalModel orElse) {
		return Optional.ofNullable(idString)
				.map(Integer::parseInt)
				.map((id) -> Identifiable.of(SignalModel.class, id, orElse))
				.orElse(orElse);
	}
}
