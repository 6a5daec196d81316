package app.server;

import android.content.Context;
import android.util.Log;

import com.melnotec.utils.LuaRunner;

import org.keplerproject.luajava.LuaState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Lua console bridge: a TCP server on the loopback address only. A client's first line must be
 * the token that start writes to the app's private file luabridge.token, so only a client that can
 * read the app's files is served. Each line after it is run as a Lua chunk by the LuaRunner, and
 * what the chunk printed (or its error) is sent back, ending with a newline. broadcast sends a
 * message to every client that gave the token.
 */
public class LuaServer {
    /**
     * The port the bridge listens on (0 picks a free one); a setting.
     */
    public static int port = 3333;

    private final LuaRunner runner;
    private final String token = UUID.randomUUID().toString();
    private final File tokenFile;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public LuaServer(Context context, LuaState luaState, LuaRunner runner) {
        this.runner = runner;
        this.tokenFile = new File(context.getFilesDir(), "luabridge.token");
    }

    /**
     * Starts listening; does nothing when already started.
     */
    public synchronized void start() {
        if (serverSocket != null) return;
        try (FileOutputStream tokenOut = new FileOutputStream(tokenFile)) {
            tokenOut.write(token.getBytes(StandardCharsets.UTF_8));
            serverSocket = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Log.e(LuaServer.class.getName(), "bridge not started: " + e.getMessage());
            serverSocket = null;
            return;
        }
        final ServerSocket server = serverSocket;
        acceptThread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket client = server.accept();
                    final Thread reader = new Thread(() -> serve(client), "LuaServerClient");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "LuaServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void serve(Socket client) {
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            if (!token.equals(in.readLine())) return;
            clients.add(client);
            String line;
            while ((line = in.readLine()) != null) {
                final String output = runner.runScript(line);
                send(client, output == null ? "" : output);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void send(Socket client, String message) throws IOException {
        final OutputStream out = client.getOutputStream();
        synchronized (client) {
            out.write((message.endsWith("\n") ? message : message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Sends the message to every connected client; a client that can't be written to is dropped.
     */
    public void broadcast(String message) {
        for (Socket client : clients) {
            try {
                send(client, message);
            } catch (IOException e) {
                clients.remove(client);
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Closes the server and every client that gave the token.
     */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
        acceptThread = null;
    }
}
