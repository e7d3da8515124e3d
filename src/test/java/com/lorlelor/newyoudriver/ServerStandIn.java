/*
 * Each test calls start(), which launches the server process only on its first call in the JVM and
 * reuses that process and its port afterwards. Every call then rewrites the server URL, zeroes
 * Values.UserID and nulls the objInstance fields, so each test begins with fresh singletons. The
 * server's combined output goes to one temporary file, which log() reads back.
 */
package com.lorlelor.newyoudriver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlelor.newyoudriver.DB.Values;
import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in of stubs/ once, points the app at it and clears the app's
 * singletons before each test.
 */
public final class ServerStandIn {
    private static File log;
    private static int port;

    public static void start() throws Exception {
        // log also serves as the started flag, so later calls skip the launch but still reset app
        // state.
        if (log == null) {
            // freePort closes its socket before returning, so the server binds a port that is only
            // likely still free.
            port = freePort();
            log = File.createTempFile("server-stand-in", ".log");
            log.deleteOnExit();
            final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/DriverServer.java", String.valueOf(port)).redirectErrorStream(true).redirectOutput(log).start();
            // The hook stops the child process when the JVM exits, and deleteOnExit removes the
            // log file.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // The server prints its listening line only after it has started, so this wait keeps
            // requests from being sent too early.
            waitFor(() -> log().contains("listening"));
        }
        WebService.ServerUrl = "http://127.0.0.1:" + port + "/app/driver/";
        Values.UserID = 0;
        for (Class<?> singleton : new Class<?>[]{UserSession.class, Util.class}) {
            // getDeclaredField throws NoSuchFieldException if either class lacks a static
            // objInstance field.
            Field instance = singleton.getDeclaredField("objInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** What the stand-in has printed: each duty and ride status that it recorded. */
    public static String log() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from the request thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is a 20-second limit, and each round sleeps 20 ms and then idles the main looper
        // so that posted callbacks run before the next check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
