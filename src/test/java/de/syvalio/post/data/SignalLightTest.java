/*
 * Checks the traffic-light status for a duration and mould growth index at the class limits of the
 * interior model. Also checks how SignalModel.ofIdString falls back to a default.
 */
package de.syvalio.post.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.syvalio.post.data.SignalLight.Status;

import org.junit.jupiter.api.Test;

/** The traffic light of the mould growth index and the limits chosen by id. */
class SignalLightTest {

	/**
	 * One year of hourly values, passed as the duration.
	 */
	private static final double YEAR = 8760;

	@Test
	void statusAtTheLimitsOfTheInteriorModel() {
		// Interior classes: below 1 is GREEN, from 1 to below 2 is ORANGE, from 2 on is RED.
		assertEquals(Status.GREEN, SignalLight.getStatus(YEAR, 0.99, SignalModel.INTERIOR));
		assertEquals(Status.ORANGE, SignalLight.getStatus(YEAR, 1.0, SignalModel.INTERIOR));
		assertEquals(Status.ORANGE, SignalLight.getStatus(YEAR, 1.99, SignalModel.INTERIOR));
		assertEquals(Status.RED, SignalLight.getStatus(YEAR, 2.0, SignalModel.INTERIOR));
		// 8735 hours is still long enough for a status, while 8734.9 gives NONE even at index 5.
		assertEquals(Status.GREEN, SignalLight.getStatus(8735, 0, SignalModel.INTERIOR));
		assertEquals(Status.NONE, SignalLight.getStatus(8734.9, 5, SignalModel.INTERIOR));
		// The NONE model stays ORANGE even for a huge index.
		assertEquals(Status.ORANGE, SignalLight.getStatus(YEAR, 1e9, SignalModel.NONE));
	}

	@Test
	void modelOfIdString() {
		// A null id and an unknown id ("42") both give the default that is passed in.
		assertSame(SignalModel.OTHER, SignalModel.ofIdString(null, SignalModel.OTHER));
		assertSame(SignalModel.ASHRAE, SignalModel.ofIdString("3", SignalModel.OTHER));
		assertSame(SignalModel.NONE, SignalModel.ofIdString("0", SignalModel.OTHER));
		assertSame(SignalModel.INTERIOR, SignalModel.ofIdString("42", SignalModel.INTERIOR));
	}
}
