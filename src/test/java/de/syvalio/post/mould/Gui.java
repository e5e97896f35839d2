package de.syvalio.post.mould;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Drives Swing as a user does: finds components and windows, clicks, answers dialogs; all on the event thread. */
final class Gui {

	private static final long TIMEOUT_S = 30;

	/** Something to do on the event thread. */
	interface Action {
		void run() throws Exception;
	}

	private Gui() {
	}

	/** @return the result of the task, run on the event thread */
	static <T> T get(Callable<T> task) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		try {
			return future.get(TIMEOUT_S, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	static void edt(Action action) throws Exception {
		get(() -> {
			action.run();
			return null;
		});
	}

	/** @return the first value of the task, polled on the event thread, that is neither null nor false */
	static <T> T waitFor(Callable<T> task) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_S);
		Exception last = null;
		while (System.nanoTime() < end) {
			try {
				T value = get(task);
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(50);
		}
		return fail("timed out", last);
	}

	/** Clicks the button later, for buttons that open a modal dialog. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** @return whether the click ended without a modal dialog holding it up */
	static boolean clickWithoutQuestion(AbstractButton button) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			button.doClick();
			done.countDown();
		});
		return done.await(10, TimeUnit.SECONDS);
	}

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			found.addAll(all(child, type));
		}
		return found;
	}

	/** @return the one component of the type in root */
	static <T extends Component> T only(Component root, Class<T> type) {
		List<T> found = all(root, type);
		assertEquals(1, found.size(), type.getSimpleName());
		return found.get(0);
	}

	static AbstractButton button(Component root, String text) {
		return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	/** @return the showing window of the type that passes the test, once there is one */
	static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.map(type::cast).filter(test).findFirst().orElse(null));
	}

	/**
	 * Answers the question of a JOptionPane.
	 *
	 * @param title the dialog's title
	 * @param key   the UIManager key of the button's text, e.g. OptionPane.cancelButtonText
	 */
	static void answer(String title, String key) throws Exception {
		JDialog dialog = window(JDialog.class, d -> title.equals(d.getTitle()) && !all(d, JOptionPane.class).isEmpty());
		edt(() -> button(dialog, UIManager.getString(key, dialog.getLocale())).doClick());
	}

	/** Chooses the file in the file chooser that is showing. */
	static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.flatMap(w -> all(w, JFileChooser.class).stream()).findFirst().orElse(null));
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
