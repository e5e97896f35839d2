/*
 * Checks that the four signal limits set on a MouldConfig are still there when a second
 * MouldConfig is created, and that each setter sends one listener call named for its own limit.
 * Both configs live under a temporary user home.
 */
package de.syvalio.post;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvalio.post.mould.MouldConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The signal limits are kept in the config file and each setter announces its own limit. */
class ConfigLimitsTest {

	@Test
	void limitsSurviveANewConfigAndEachSetterAnnouncesItsOwn(@TempDir Path home) {
		// Set before the first MouldConfig is built, so its config home is under the temp dir, as
		// the last assertions expect.
		System.setProperty("user.home", home.toString());
		Config config = new MouldConfig();
		List<String> heard = new ArrayList<>();
		// The proxy stands in for every ConfigListener method and records "methodName
		// firstArgument", so the list shows which notification fired and with which value.
		config.addConfigListener((ConfigListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ConfigListener.class }, (proxy, method, args) -> heard.add(method.getName() + " " + args[0])));

		config.setL1(2.5);
		config.setL1_Interiour(1.25);
		config.setL2(3.5);
		config.setL2_Interiour(2.75);
		// Exactly four calls, in setter order, each naming only its own limit.
		assertEquals(List.of("defaultL1Changed 2.5", "defaultInteriourL1Changed 1.25", "defaultL2Changed 3.5",
				"defaultInteriourL2Changed 2.75"), heard);

		// A fresh instance must read the values back from what the first one stored.
		Config again = new MouldConfig();
		assertEquals(new File(home.toFile(), ".WUFI"), again.getConfigHome());
		assertEquals(2.5, again.getL1Val());
		assertEquals(1.25, again.getL1_InteriourVal());
		assertEquals(3.5, again.getL2Val());
		assertEquals(2.75, again.getL2_InteriourVal());
	}
}
