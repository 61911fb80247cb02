package com.obralio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way a user does (the manifest's launcher activity, under Robolectric) against
 * the stub server of stubs/server, which runs once per test JVM on a data folder of its own.
 */
public final class AppHost {

    /** The stub server's time of day (Europe/Dublin), fixed so that tests don't depend on when they run. */
    public static final LocalTime SERVER_TIME = LocalTime.NOON;

    /** The stub server's data folder; tests write the data each run needs with {@link #data}. */
    public static final Path DATA;

    static {
        // Retrofit delivers its callbacks on the main thread only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            DATA = startServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppHost() {
    }

    private static Path startServer() throws IOException {
        if (System.getProperty("irishrail.url") != null) {
            // a server already runs: started by an earlier sandbox, or by hand (README)
            String data = System.getProperty("stub.data");
            return data != null ? Paths.get(data) : null;
        }
        Path data = Files.createTempDirectory("stub-data");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java",
                String.valueOf(port), data.toString(), SERVER_TIME.toString()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(),
                StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("the stub server did not start");
        }
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("irishrail.url", base + "realtime/realtime.asmx/");
        System.setProperty("obralio.api", base);
        System.setProperty("twitter.url", base);
        System.setProperty("stub.data", data.toString());
        return data;
    }

    /** Writes one of the stub server's data files. */
    public static void data(String file, String... lines) throws IOException {
        Files.write(DATA.resolve(file), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** The lines of one of the stub server's data files, none when it is missing. */
    public static String read(String file) throws IOException {
        File f = DATA.resolve(file).toFile();
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Launches the launcher activity and follows the app to the dashboard. */
    public static MainActivity startApp() {
        Activity splash = launch();
        return follow(splash, MainActivity.class);
    }

    /** Launches the manifest's launcher activity and lets its start-up run. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obralio");
        Activity splash = build(intent);
        idleFor(2000);
        return splash;
    }

    /** Builds the activity that {@code from} started last, checking it is of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no activity started from " + from);
        }
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return expected.cast(build(next));
    }

    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the store's link to this app resolvable, as with a store installed, and returns it. */
    public static Intent installStore() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obralio"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        return market;
    }

    /** The button with the given text in the latest dialog. */
    public static Button dialogButton(String text) {
        Button button = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        return button;
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock, for the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, while background work (HTTP) goes on. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
