/*
 * Maps a simulation length and a mould growth index to a traffic-light status against the two
 * limits of an ExpositionClass, and returns the matching image. The four images load once in the
 * static block, and the Status constants read them through suppliers only when image() is called.
 */
package de.syvalio.post.data;

import de.syvalio.post.gui.ImageLoader;

import java.awt.Image;
import java.util.function.Supplier;

public class SignalLight {

	private static final Image SIGNAL_NONE, SIGNAL_GREEN, SIGNAL_ORANGE,	SIGNAL_RED;
	/**
	 * Simulation lengths below this value always yield Status.NONE, whatever the index.
	 */
	private final static int MIN_SIGNAL_LENGTH = 8735;

	static {
		int signalWidth = -1;
		int signalHeight= -1;
		SIGNAL_NONE   = ImageLoader.loadScaledImage("res/sig_n.png", signalWidth, signalHeight);
		SIGNAL_RED    = ImageLoader.loadScaledImage("res/sig_r.png", signalWidth, signalHeight);
		SIGNAL_ORANGE = ImageLoader.loadScaledImage("res/sig_y.png", signalWidth, signalHeight);
		SIGNAL_GREEN  = ImageLoader.loadScaledImage("res/sig_g.png", signalWidth, signalHeight);
	}

	public Image none() {
		return SIGNAL_NONE;
	}

	public static Status getStatus(double postProcessorSimulationLength, double mouldGrowthIndex, ExpositionClass signalModel) {
		Status signalLight;
		// Example with limits 1 and 2: an index of 0.5 gives GREEN, 1.5 gives ORANGE, and exactly
		// 2 gives RED, because the check against l2 includes the limit and the check against l1
		// does not.
		if (postProcessorSimulationLength >= MIN_SIGNAL_LENGTH) {
			if (mouldGrowthIndex < signalModel.l1()) {
				signalLight =  Status.GREEN;
			} else if (mouldGrowthIndex >= signalModel.l2()) {
				signalLight = Status.RED;
			} else {
				signalLight = Status.ORANGE;
			}
		} else {
			signalLight = Status.NONE;
		}
		return signalLight;
	}
	
	public Image getImage(double postProcessorSimulationLength, double mouldGrowthIndex, ExpositionClass signalModel) {
		return getStatus(postProcessorSimulationLength, mouldGrowthIndex, signalModel).image();
	}
	
	public enum Status {
		GREEN(() -> SIGNAL_GREEN),
		ORANGE(() ->SIGNAL_ORANGE),
		RED(() ->SIGNAL_RED),
		NONE(() ->SIGNAL_NONE);
		private final Supplier<Image> imageSupplier;
		Status(Supplier<Image> imageSupplier) {
			this.imageSupplier = imageSupplier;
		}
		
		public Image image() {
			return imageSupplier.get();
		}
	}
}
