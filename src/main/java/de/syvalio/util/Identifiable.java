package de.syvalio.util;

/**
 * Something with a numeric id, typically an enum constant that is stored by its id.
 */
public interface Identifiable {

	/**
	 * The id.
	 *
	 * @return the id
	 */
	int id();

	/**
	 * The constant of an enum whose id is the given one.
	 *
	 * @param <T>    the enum type
	 * @param type   the enum class
	 * @param id     the id looked for
	 * @param orElse the answer when no constant has that id
	 * @return the constant with the id, or {@code orElse}
	 */
	static <T extends Enum<T> & Identifiable> T of(Class<T> type, int id, T orElse) {
		for (T constant : type.getEnumConstants()) {
			if (constant.id() == id) {
				return constant;
			}
		}
		return orElse;
	}
}
