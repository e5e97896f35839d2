/*
 * Shows a status bar with a status text on the left and an optional runtime info area on the
 * right, separated by a split pane, plus a small button that forwards clicks to the caller's
 * listener with the given action command. A single-thread scheduler runs a memory probe once a
 * second and hands its text to the Swing event thread, where it is written into the info label.
 * The config switches the info area on and off: turning it off hides the divider, cancels the
 * scheduled probe and clears the label. shutdown stops the scheduler for good.
 */
package de.syvalio.post.gui.util;

import de.syvalio.gui.translation.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.ConfigListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.Nullable;

public final class JStatusBar extends JPanel implements ConfigListener {

    private static final long serialVersionUID = 7062049745144306583L;
    private final JLabel status = new JLabel(" status");
    private final JLabel info = new JLabel(" info");
    private final JSplitPane sp;
    /**
     * Built once per bar from the translated pattern filled with the OS name, version and
     * architecture; each memory update is prefixed with it.
     */
    private final String runningOn = String
            .format(Translator.translate("runningon"), System.getProperty("os.name"),
                System.getProperty("os.version"), System.getProperty("os.arch"));
    /**
     * One worker thread runs the memory probe and lives until shutdown is called.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the scheduled probe, or null while the info area is off; the probe's UI update
     * checks it on the event thread, so it also acts as the on/off flag.
     */
    @Nullable
    private ScheduledFuture<?> runtimeInfo;

    /**
     * Constructor
     */
    public JStatusBar(ActionListener changeUIListener, String uiActionCommand) {

        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        setLayout(new GridBagLayout());

        Font font = status.getFont().deriveFont(Font.PLAIN, 10);
        status.setFont(font);
        info.setFont(font);

        status.setHorizontalAlignment(SwingConstants.LEFT);
        status.setMinimumSize(new Dimension(120, 15));
        status.setBorder(new EmptyBorder(1, 2, 1, 2));

        info.setHorizontalAlignment(SwingConstants.LEFT);
        info.setPreferredSize(new Dimension(100, 15));
        info.setMinimumSize(new Dimension(80, 15));
        info.setBorder(new EmptyBorder(1, 2, 1, 2));

        // UI button
        JButton ui = new JButton();
        ui.setPreferredSize(new Dimension(15, 15));
        ui.setMaximumSize(new Dimension(18, 18));
        ui.setMinimumSize(new Dimension(10, 10));
        ui.setFocusable(false);

        sp = new JSplitPane();
        sp.setDividerSize(2);
        sp.setLeftComponent(status);
        sp.setRightComponent(info);
        // Disabled so the user cannot drag the divider between status and info.
        sp.setEnabled(false);

        GridBagConstraints gb = new GridBagConstraints();
        // status line
        gb.weightx = 100.0d;
        // The split pane gets almost all extra width (weight 100 against 0.1 for the button), so
        // the button stays near its preferred size.
        gb.gridx = 0;
        gb.fill = GridBagConstraints.BOTH;
        add(sp, gb);
        // ui
        gb.weightx = .1d;
        gb.gridx = 1;
        add(ui, gb);

        ui.addActionListener(changeUIListener);
        ui.setActionCommand(uiActionCommand);

        // set initial content
        if (runtimeInfo == null) {
            // runtimeInfo is still null here, so the probe is always started and runs at once; the
            // config check below cancels it again if system information is hidden.
            runtimeInfo = scheduleRuntimeInfo();
        }

        Config config = Config.getInstance();
        enableInfoArea(config.showSystemInformation());
        // Registered after the initial state is applied, so later changes arrive through
        // showSystemInformation.
        config.addConfigListener(this);
    }

    public void setInfo(String sinfo) {
        info.setText(sinfo);
        // Marks the label for relayout because the new text can change its size.
        info.invalidate();
    }

    public void enableInfoArea(boolean enable) {
        if (enable) {
            sp.setDividerSize(2);

            if (runtimeInfo == null) {
                runtimeInfo = scheduleRuntimeInfo();
            }
        } else {
            // A divider size of 0 hides the split between status and info.
            sp.setDividerSize(0);

            if (runtimeInfo != null) {
                // false lets a probe that is already running finish; its queued update is then
                // dropped, because runtimeInfo is null by the time it runs on the event thread.
                runtimeInfo.cancel(false);
                runtimeInfo = null;
            }

            // clear the last runtime info
            setInfo("");
        }
    }

    public void setStatus(String text) {
        status.setText(text);
        // Raises the minimum size to the new text's preferred size so the split pane does not cut
        // the status shorter than its text.
        status.setMinimumSize(status.getPreferredSize());
    }

    @Override
    public void defaultAxisSchemeChanged(int usedAxis) {
        // nothing to do here
    }

    @Override
    public void defaultUserHomeChanged(File userHome) {
        // nothing to do here
    }

    @Override
    public void defaultInteriourL1Changed(Number l1) {
        // nothing to do here
    }

    @Override
    public void defaultL1Changed(Number l1) {
        // nothing to do here
    }

    @Override
    public void defaultInteriourL2Changed(Number l2) {
        // nothing to do here
    }

    @Override
    public void defaultL2Changed(Number l2) {
        // nothing to do here
    }

    @Override
    public void showSystemInformation(boolean enable) {
        enableInfoArea(enable);
    }

    public void shutdown() {
        // Interrupts the worker and discards pending runs; the probe cannot be restarted
        // afterwards because the executor rejects new tasks once it is shut down.
        scheduler.shutdownNow();
    }

    private ScheduledFuture<?> scheduleRuntimeInfo() {
        return scheduler.scheduleAtFixedRate(new RuntimeResource(),
            0, 1, TimeUnit.SECONDS);
    }

    private class RuntimeResource implements Runnable {

        private static final long MB = 1024L * 1024L;

        @Override
        public void run() {
            Runtime rt = Runtime.getRuntime();
            long totalMb = rt.totalMemory() / MB;
            // Both values are truncated to whole megabytes, e.g. 256 MB total with 100 MB free
            // gives 156 MB used.
            long usedMb = totalMb - (rt.freeMemory() / MB);

            // The percentage is truncated: 156 of 256 is 60.9375, shown as 60%.
            String memoryUsage = JStatusBar.this.runningOn + " \t"
                                 + String.format(Translator.translate("memoryusage"),
                    usedMb, totalMb, ((int) ((float) usedMb / totalMb * 100)) + "%");
            SwingUtilities.invokeLater(() -> { if (runtimeInfo != null) setInfo(memoryUsage); }); // unless switched off meanwhile
        }
    } // !RuntimeResource
}
