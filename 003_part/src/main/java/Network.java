import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * The link race's socket between two devices. The host listens on the port of the suite's
 * Race-Port property, the client connects to Race-Host on that port. Each message goes as a short
 * length and its bytes; a reading thread queues what arrives, receive() hands out the oldest or
 * null, send() writes one. Without a link nothing is sent and nothing arrives, so a single race
 * runs the host's path alone.
 */
public class Network implements Runnable {

    /**
     * Without a link both names point at one idle Network: send does nothing since out is null,
     * and receive finds an empty queue.
     */
    public static Network incoming = new Network();
    public static Network outgoing = incoming;
    public static StreamConnection connection;
    private static ServerSocketConnection server;
    private DataInputStream in;
    private DataOutputStream out;
    private Vector queue = new Vector();

    /** Opens the link; blocks until the client has connected or the connection is made. */
    public static void open(boolean host) throws IOException {
        String port = KeyInput.midlet.getAppProperty("Race-Port");
        StreamConnection link;
        if (host) {
            server = (ServerSocketConnection) Connector.open("socket://:" + port);
            link = server.acceptAndOpen();
        } else {
            link = (StreamConnection) Connector.open("socket://" + KeyInput.midlet.getAppProperty("Race-Host") + ":" + port);
        }
        Network network = new Network();
        network.in = link.openDataInputStream();
        network.out = link.openDataOutputStream();
        // The new Network replaces the idle one only after both of its streams are open.
        incoming = outgoing = network;
        GameState.isHost = host;
        // Set last, because IntroScene starts the race as soon as it is not null, so the streams
        // must already be in place.
        connection = link;
        new Thread(network).start();
    }

    /** Ends the link, if any; the game is then a single player's host again. */
    public static void close() {
        // Errors while closing are ignored; the state below is reset in every case.
        try {
            if (server != null) {
                server.close();
            }
            if (connection != null) {
                incoming.in.close();
                incoming.out.close();
                connection.close();
            }
        } catch (IOException e) {
        }
        server = null;
        connection = null;
        // A fresh idle Network, so messages still queued from the link are dropped.
        incoming = outgoing = new Network();
        GameState.isHost = true;
    }

    public byte[] receive() {
        // Locked so that the empty check and the taking of the oldest message happen as one step
        // against the reading thread.
        synchronized (queue) {
            if (queue.isEmpty()) {
                return null;
            }
            byte[] message = (byte[]) queue.elementAt(0);
            queue.removeElementAt(0);
            return message;
        }
    }

    public void send(byte[] message) {
        if (out == null) {
            return;
        }
        try {
            // writeShort keeps only the low 16 bits of the length, so a message must stay under
            // 65536 bytes.
            out.writeShort(message.length);
            out.write(message);
            out.flush();
        } catch (IOException e) {
            // After one failed write, every later message is dropped.
            out = null;
        }
    }

    public void run() {
        try {
            while (true) {
                // Reads until the stream fails or is closed; then the thread ends and nothing more
                // is queued.
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                queue.addElement(message);
            }
        } catch (IOException e) {
        }
    }
}
