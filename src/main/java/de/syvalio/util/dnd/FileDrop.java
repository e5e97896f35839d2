package de.syvalio.util.dnd;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes a component accept files dropped on it (e.g. from the system's file manager) and hands
 * them to a {@link Listener}, through a {@link DropTarget} that takes
 * {@link DataFlavor#javaFileListFlavor}.
 */
public class FileDrop {

	private static final Logger logger = LoggerFactory.getLogger(FileDrop.class);

	/**
	 * Receives the dropped files.
	 */
	@FunctionalInterface
	public interface Listener {

		/**
		 * Called on the event thread when files were dropped.
		 *
		 * @param files the dropped files
		 */
		void filesDropped(File[] files);
	}

	/**
	 * Installs a drop target on the component that hands dropped files to the listener.
	 *
	 * @param component the component files can be dropped on
	 * @param listener  receives the dropped files
	 */
	public FileDrop(Component component, Listener listener) {
		if (GraphicsEnvironment.isHeadless()) {
			// nothing can be dropped without a display (and AWT refuses drop targets there)
			logger.debug("headless: no file drop on {}", component.getName());
			return;
		}
		new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetDragEvent event) {
				if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					event.rejectDrag();
				}
			}

			@Override
			public void drop(DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> list = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					File[] files = list.stream().filter(File.class::isInstance).map(File.class::cast).toArray(File[]::new);
					event.dropComplete(true);
					listener.filesDropped(files);
				} catch (UnsupportedFlavorException | IOException e) {
					logger.error(e.getMessage(), e);
					event.dropComplete(false);
				}
			}
		}, true);
	}
}
