package de.syvalio.post.mould;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Drives Swing as a user does: starts the program, finds components and windows, clicks, answers dialogs; all on the event thread. */
public final class Gui {

	private static final long TIMEOUT_S = 30;

	/** Something to do on the event thread. */
	public interface Action {
		void run() throws Exception;
	}

	private Gui() {
	}

	/** @return the window of the program, started with the files as the user does, once it shows */
	public static MouldMain start(String... files) throws Exception {
		// Always --NOMUTEX, so each start opens its own window instead of handing its files to one
		// that is running.
		MouldPostProcessor.main(Stream.concat(Stream.of("--NOMUTEX"), Arrays.stream(files)).toArray(String[]::new));
		MouldMain main = window(MouldMain.class, w -> true);
		get(() -> null);
		return main;
	}

	/** @return the result of the task, run on the event thread */
	public static <T> T get(Callable<T> task) throws Exception {
		// On the event thread the task runs at once. Queuing it and waiting would block that
		// thread on itself.
		if (SwingUtilities.isEventDispatchThread()) {
			return task.call();
		}
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		try {
			// Throws TimeoutException when the event thread has not run the task within 30
			// seconds.
			return future.get(TIMEOUT_S, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Unwrapped, so an assertion error or exception reaches the test as the task threw it.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	public static void edt(Action action) throws Exception {
		get(() -> {
			action.run();
			return null;
		});
	}

	/** @return the first value of the task, polled on the event thread, that is neither null nor false */
	public static <T> T waitFor(Callable<T> task) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT_S);
		Exception last = null;
		while (System.nanoTime() < end) {
			try {
				T value = get(task);
				// A task may answer Boolean; false counts like null and is polled again.
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
			} catch (Exception e) {
				// Only the latest failure is kept. It becomes the cause of the timeout.
				last = e;
			}
			Thread.sleep(50);
		}
		// fail always throws; its generic return only lets the method compile.
		return fail("timed out", last);
	}

	/** Clicks the button later, for buttons that open a modal dialog. */
	public static void click(AbstractButton button) {
		// doClick returns only once a modal dialog it opens is closed. Clicking later lets the
		// test thread go on to answer it.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** @return whether the click ended without a modal dialog holding it up */
	public static boolean clickWithoutQuestion(AbstractButton button) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			button.doClick();
			done.countDown();
		});
		// The latch counts down only when doClick returns, so a modal dialog keeps this false
		// after 10 seconds. The dialog is then still open and must be answered.
		return done.await(10, TimeUnit.SECONDS);
	}

	public static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		// A menu's items sit in its popup, not among its components, so menus that are not open
		// are searched too.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			found.addAll(all(child, type));
		}
		return found;
	}

	/** @return the one component of the type in root */
	public static <T extends Component> T only(Component root, Class<T> type) {
		List<T> found = all(root, type);
		assertEquals(1, found.size(), type.getSimpleName());
		return found.get(0);
	}

	/** @return the first component of the type in root that passes the test */
	public static <T extends Component> T first(Component root, Class<T> type, Predicate<T> test) {
		return all(root, type).stream().filter(test).findFirst().orElseThrow(() -> new AssertionError("no such " + type.getSimpleName()));
	}

	public static AbstractButton button(Component root, String text) {
		return first(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static JMenuItem menuItem(Component root, String text) {
		return first(root, JMenuItem.class, m -> text.equals(m.getText()));
	}

	/** @return the showing window of the type that passes the test, once there is one */
	public static <T extends Window> T window(Class<T> type, Predicate<T> test) throws Exception {
		// Only showing windows count; disposed ones can still be listed by getWindows.
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
				.map(type::cast).filter(test).findFirst().orElse(null));
	}

	/** @return the first component of the type in a showing window that passes the test, once there is one */
	private static <T extends Component> T showing(Class<T> type, Predicate<Window> test) throws Exception {
		return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && test.test(w))
				.flatMap(w -> all(w, type).stream()).findFirst().orElse(null));
	}

	/**
	 * Answers the JOptionPane of the dialog with the title (any, if null).
	 *
	 * @param key the UIManager key of the button's text, e.g. OptionPane.cancelButtonText
	 * @return the message
	 */
	public static String answer(String title, String key) throws Exception {
		JOptionPane pane = showing(JOptionPane.class, w -> title == null || w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
		return get(() -> {
			// The button text is looked up in the pane's locale, so it matches the text the pane
			// shows.
			button(pane, UIManager.getString(key, pane.getLocale())).doClick();
			return pane.getMessage().toString();
		});
	}

	public static String answer(String key) throws Exception {
		return answer(null, key);
	}

	/** Approves the files in the file chooser that is showing, or cancels it when none are given. */
	public static void choose(File... files) throws Exception {
		JFileChooser chooser = showing(JFileChooser.class, w -> true);
		edt(() -> {
			if (files.length == 0) {
				chooser.cancelSelection();
				return;
			}
			// One file is set as the selected file; several go in as a selection.
			if (files.length == 1) {
				chooser.setSelectedFile(files[0]);
			} else {
				chooser.setSelectedFiles(files);
			}
			chooser.approveSelection();
		});
	}

	/** Drops the files on the target later (the drop may ask); @return whether the drop completed, once it did */
	public static AtomicBoolean drop(DropTarget target, File... files) {
		// Stays false until the target reports a successful drop.
		AtomicBoolean completed = new AtomicBoolean();
		/** A drop of the files that needs no drag source. */
		class FileDrop extends DropTargetDropEvent implements Transferable {
			private static final long serialVersionUID = 1L;

			FileDrop() {
				// A point inside the target, with copy as the drop action.
				super(target.getDropTargetContext(), new Point(20, 20), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE);
			}

			@Override
			public Transferable getTransferable() {
				return this;
			}

			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return List.of(files);
			}

			@Override
			public void acceptDrop(int dropAction) {
				// no drag source
			}

			@Override
			public void dropComplete(boolean success) {
				completed.set(success);
			}
		}
		FileDrop drop = new FileDrop();
		// Dropped later, since the drop may open a modal dialog that the test must answer.
		SwingUtilities.invokeLater(() -> target.drop(drop));
		return completed;
	}
}
