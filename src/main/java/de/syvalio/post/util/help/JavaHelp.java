/*
 * Keeps a JavaHelp help set and its broker in static state so any part of the UI can attach help
 * to components, menu items and buttons. setHelpSet has to run first: it loads the help set and,
 * only on success, creates the broker and sets HelpActive. Every other method returns at once
 * while HelpActive is false, so without a loaded help set they do nothing. enableHelpMenu also
 * places the help window at the centre of the screen that most overlaps the main window before
 * showing it.
 */
package de.syvalio.post.util.help;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Utility routine for javax.help features.
 */
public class JavaHelp {
    private static HelpSet hs;
    public static HelpBroker hb;
    /**
     * Set only by a successful setHelpSet; public, so callers can check whether help is available.
     */
    public static boolean HelpActive = false;

    /**
     * Load the help set for the application.
     */
    public static void setHelpSet(URL url, String helpSet) {
        URL hsUrl = url;
        try {
            // A given URL is used as is; only a null one starts the lookup by help-set name, first
            // through this class's loader, then the system loader.
            if (hsUrl == null) {
                // Try the local classloader
                ClassLoader cl = JavaHelp.class.getClassLoader();
                if (cl != null) {
                    hsUrl = HelpSet.findHelpSet(cl, helpSet);
                }
                // Try the system classloader
                if (hsUrl == null) {
                    hsUrl = HelpSet.findHelpSet(ClassLoader.getSystemClassLoader(), helpSet);
                }
            }

            hs = new HelpSet(null, hsUrl);
        } catch (Exception ee) {
            // On any failure hs, hb and HelpActive keep their previous values, so help stays off
            // if it was never loaded.
            return;
        }

        hb = hs.createHelpBroker();
        HelpActive = true;
    }

    /**
     * Enable help menu item
     */
    public static void enableHelpMenu(JMenuItem item) {
        if (!HelpActive) return;
        item.addActionListener(new CSH.DisplayHelpFromSource(hb) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // These offsets are only a fallback; they are overwritten as soon as a screen is
                // picked.
                Point loc = JOptionPane.getRootFrame().getLocation();
                loc.x += 20;
                loc.y += 20;

                GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice[] devices = environment.getScreenDevices();

                // main window bounds
                Rectangle mainBounds = JOptionPane.getRootFrame().getBounds();
                // HelpBroker window size
                Dimension size = hb.getSize();

                int index = -1;
                double maxArea = -1d;
                // Picks the screen whose bounds overlap the root frame's bounds the most; the
                // first screen always beats the -1 start, and because of >= a later screen wins a
                // tie.
                for (int i = 0; i < devices.length; i++) {
                    GraphicsDevice device = devices[i];
                    Rectangle bounds = device.getDefaultConfiguration().getBounds();
                    Rectangle2D interSection = bounds.createIntersection(mainBounds);
                    if (interSection.getWidth() * interSection.getHeight() >= maxArea) {
                        maxArea = interSection.getWidth() * interSection.getHeight();
                        // Centres the broker's window by screen size, e.g. a 1920x1080 screen and
                        // a 600x400 window give (660, 340).
                        loc.x = (int) bounds.getWidth() / 2;
                        loc.y = (int) bounds.getHeight() / 2;
                        loc.x -= size.width / 2;
                        loc.y -= size.height / 2;
                        index = i;
                    }
                }
                if (index > -1) {
                    // If the broker cannot change screens it throws UnsupportedOperationException;
                    // then neither screen nor location is set, but help still opens.
                    try {
                        hb.setScreen(index);
                        hb.setLocation(loc);
                    } catch (UnsupportedOperationException ignored) {
                    }
                }
                // Displays help for the source's help ID through the broker.
                super.actionPerformed(actionEvent);
            }
        });
    }

    /**
     * Set id to component
     */
    public static void setHelpIdforComponent(JComponent component, String s) {
        if (!HelpActive) return;
        CSH.setHelpIDString(component, s);
    }

    /**
     * Enable the help key for component.
     */
    public static void enableHelpKey(Component component) {
        if (!HelpActive) return;
        // The help key always opens the "top" ID.
        hb.enableHelpKey(component, "top", hs);
    }

    /**
     * Enable help menu-item.
     */
    public static void enableHelp(MenuItem item, String s) {
        if (!HelpActive) return;
        hb.enableHelp(item, s, hs);
    }

    /**
     * Enable help for component.
     */
    public static void enableHelp(Component component, String s) {
        if (!HelpActive) return;
        hb.enableHelp(component, s, hs);
    }

    public static void enableHelp(Component component, Component source) {
        if (!HelpActive) return;
        // Reuses the help ID already set on source, for example through setHelpIdforComponent.
        String helpID = CSH.getHelpIDString(source);
        hb.enableHelp(component, helpID, hs);
    }

    public static void enableHelpButton(JButton btn, String id) {
        if (!HelpActive) return;
        hb.enableHelpOnButton(btn, id, hs);
    }

    public static void enableHelpButton(JButton btn) {
        if (!HelpActive) return;
        // After clicking the button the user picks a component, and its help opens in a secondary
        // window.
        btn.addActionListener(new CSH.DisplayHelpAfterTracking(hs, "javax.help.SecondaryWindow", null));
    }

    /**
     * Set the current help ID and optionally display the help window.
     */
    public static void setCurrentID(String id, boolean display) {
        if (!HelpActive) return;
        hb.setCurrentID(id);
        if (display)
            hb.setDisplayed(true);
    }
}
