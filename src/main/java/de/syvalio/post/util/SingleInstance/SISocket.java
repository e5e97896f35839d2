/*
 * Decides whether another copy of the program is running by trying to bind a fixed loopback port.
 * The first copy binds it, returns false and serves connections on a background thread, handing
 * each received message, split into lines, to the listener on the Swing event thread. A later copy
 * fails to bind, connects to the port, sends its arguments and returns true.
 */
package de.syvalio.post.util.SingleInstance;

import de.syvalio.post.util.SingleInstanceListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SISocket extends SingleInstance {
    private static final Logger logger = LoggerFactory.getLogger(SISocket.class);

    private static final Object LOCK_OBJECT = new Object();
    /**
     * Bound by the first successful isRunning call and kept open for the accept loop, which runs
     * until it is closed.
     */
    private static ServerSocket socket;

    public static boolean isRunning(String[] args, SingleInstanceListener listener) {
        int port = 10111;

        try {
            // Binding to the loopback address allows connections from this machine only; 50 is the
            // backlog of pending connections.
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

            new Thread() {
                @Override
                public void run() {
                    try {
                        while (!socket.isClosed()) {
                            final Socket client = socket.accept();
                            new Thread() {
                                @Override
                                public void run() {
                                    while (!client.isClosed()) {
                                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                                            char[] cbuf = new char[1024];
                                            // Each connection is read once: at most 1024
                                            // characters from that first read become the message,
                                            // and the client is then closed, ending the loop.
                                            int nChar = bufferedReader.read(cbuf, 0, 1024);

                                            if (nChar > 0) {
                                                String msg = new String(cbuf, 0, nChar);
                                                synchronized (LOCK_OBJECT) {
                                                    // invokeLater runs the listener on the event
                                                    // dispatch thread, where it may touch Swing
                                                    // components.
                                                    SwingUtilities.invokeLater(() -> listener.newActivation(stringToArray(msg, "\n")));
                                                }
                                            }
                                            client.close();
                                        } catch (IOException ioe) {
                                            logger.error(ioe.getMessage(), ioe);
                                        }
                                    }
                                }
                            }.start();
                        }

                    } catch (IOException ioe) {
                        logger.error(ioe.getMessage(), ioe);
                    }
                }
            }.start();
            return false;

        } catch (BindException bindException) {
            // The taken port is treated as a running instance; resources close in reverse order,
            // so the writer flushes the arguments before the socket closes.
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port);
                 PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8))) {
                printWriter.print(arrayToString(args, "\n"));
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            return true;
        } catch (IOException e) {
            // Any other I/O failure is reported as a running instance as well.
            logger.error(e.getMessage(), e);
        }
        return true;
    }

}
