/*
 * Checks single-instance detection over a loopback socket. The first isRunning call is expected to
 * return false and keep its callback. The second is expected to return true and hand its own
 * arguments to that first callback, not to its own.
 */
package de.syvalio.post.util.SingleInstance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A second start on the same machine hands its arguments to the first one over a loopback socket. */
class SISocketTest {

	@Test
	void secondStartHandsItsArgumentsToTheFirst() throws Exception {
		// Skips rather than fails when another process holds the port, since the first call could
		// not then become the running instance.
		assumeTrue(portFree(10111), "SISocket's fixed port 10111 is in use");
		BlockingQueue<String[]> received = new ArrayBlockingQueue<>(2);
		assertFalse(SISocket.isRunning(new String[0], received::add));
		assertTrue(SISocket.isRunning(new String[] { "a b.mix", "--NOMUTEX", "c.mix" }, args -> received.add(new String[] { "second" })));
		// A space inside an argument and an option-like entry must arrive unchanged and in order.
		// The poll waits up to ten seconds in case delivery is asynchronous.
		assertArrayEquals(new String[] { "a b.mix", "--NOMUTEX", "c.mix" }, received.poll(10, TimeUnit.SECONDS));
	}

	private static boolean portFree(int port) {
		// Binding to the loopback address and closing again at once shows whether the port is
		// free.
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
