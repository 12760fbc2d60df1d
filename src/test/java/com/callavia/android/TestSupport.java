package com.callavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LiveData;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The base of the app's tests: runs the stand-in news site, does what the Android host would do,
 * and serves the stand-in's own data again after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /** Starts the stand-in news site once per JVM, on a copy of its data. */
    @BeforeClass
    public static void startNewsSite() throws Exception {
        if (System.getProperty("newssite.copy") != null)
            return;
        Path copy = Files.createTempDirectory("newssite");
        System.setProperty("newssite.copy", copy.toString());
        copySite();
        Class.forName("NewsSite").getMethod("start", Path.class, Path.class, String.class)
                .invoke(null, copy, Paths.get(System.getProperty("newssite.keystore")), "changeit");
    }

    /** Serves the stand-in's own data again, undoing a test's changes. */
    @After
    public void resetSite() throws Exception {
        copySite();
    }

    private static void copySite() throws Exception {
        Path source = Paths.get(System.getProperty("newssite.data"));
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (!Files.isDirectory(siteFile(source.relativize(file).toString())))
                    Files.copy(file, siteFile(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Replaces text in a file of the served data. */
    public static void editSite(String name, String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(siteFile(name)), StandardCharsets.UTF_8);
        if (!text.contains(from))
            throw new AssertionError(from + " not in " + name);
        Files.write(siteFile(name), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the served data, to read or change. */
    public static Path siteFile(String name) {
        return Paths.get(System.getProperty("newssite.copy"), name);
    }

    /** What the host grants and creates from the manifest. */
    @Before
    public void setUpHost() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.callavia.android.com.squareup.picasso");
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Becomes true once the player is released. */
    public static AtomicBoolean released(ExoPlayer player) {
        AtomicBoolean released = new AtomicBoolean();
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released.set(true);
            }
        });
        return released;
    }

    /** How many observers the live data has. */
    public static int observers(LiveData<?> data) throws Exception {
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        return ((SafeIterableMap<?, ?>) observers.get(data)).size();
    }

    /** Every view under root whose id is the given one. */
    public static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id)
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), id));
        return found;
    }
}
