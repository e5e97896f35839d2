/*
 * Draws progress messages onto the startup splash screen of the JVM, if one is shown. All state is
 * static and set up at class load; without a splash screen, update returns at once and close does
 * nothing.
 */
package de.syvalio.post.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SplashScreen;

public class Splash {
  private static final SplashScreen splash = SplashScreen.getSplashScreen();
  // without a splash screen image there is nothing to draw on
  private static final Rectangle bounds = splash != null ? splash.getBounds() : null;
  private static Graphics2D gsplash = splash != null ? splash.createGraphics() : null;
  private static Color color = new Color(0x800000);
  private static Font font;
  static {
    if (gsplash != null) {
      Font f = gsplash.getFont();
      font = f.deriveFont(f.getStyle(), 12);
    }
  }

  public static void update(String msg) {
    if (gsplash == null) {
      return;
    }
    // Clearing the bottom 40-pixel strip erases the previous message before setPaintMode restores
    // normal drawing for the new text.
    gsplash.setComposite(AlphaComposite.Clear);
    gsplash.fillRect(20, bounds.height - 40, bounds.width - 20, 40);
    gsplash.setPaintMode();
    gsplash.setFont(font);
    gsplash.setColor(color);
    gsplash.drawString("Loading " + msg + "...", 20, bounds.height - 10);
    // Nothing drawn appears until the splash screen is updated.
    splash.update();
  }

  public static void close() {
    if (splash != null) {
      splash.close();
    }
  }
}
