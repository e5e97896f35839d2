package de.syvalio.post.util.SingleInstance;

import de.syvalio.post.util.SingleInstanceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Base of the ways to keep a program to one running instance: a second start hands its arguments to
 * the first one, which tells its {@link SingleInstanceListener}s.
 */
public class SingleInstance {

	private final List<SingleInstanceListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @param listener to be told the arguments of later starts
	 */
	public void addSingleInstanceListener(SingleInstanceListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param listener a listener added before
	 */
	public void removeSingleInstanceListener(SingleInstanceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener, on the event dispatch thread, that the program was started again.
	 *
	 * @param args the arguments of that start
	 */
	protected void fireNewActivation(String[] args) {
		Runnable fire = () -> listeners.forEach(l -> l.newActivation(args));
		if (SwingUtilities.isEventDispatchThread()) {
			fire.run();
		} else {
			SwingUtilities.invokeLater(fire);
		}
	}

	/**
	 * Joins arguments to one text; {@link #stringToArray(String, String)} splits it back.
	 *
	 * @param array     the arguments, may be {@code null}
	 * @param separator put between two arguments
	 * @return the joined text, empty for no arguments
	 */
	public static String arrayToString(String[] array, String separator) {
		return array == null ? "" : String.join(separator, array);
	}

	/**
	 * Splits a text made by {@link #arrayToString(String[], String)} back into the arguments; empty
	 * arguments are kept.
	 *
	 * @param string    the joined text, may be {@code null}
	 * @param separator put between two arguments
	 * @return the arguments, none for an empty text
	 */
	public static String[] stringToArray(String string, String separator) {
		if (string == null || string.isEmpty()) {
			return new String[0];
		}
		return string.split(Pattern.quote(separator), -1);
	}
}
