/*
 * Gives each test its own local HTTP day server over a temporary folder and points the app at it
 * through the ocalendar.server system property. It also builds day JSON and places it either in
 * that folder, to be fetched, or in the app's storage through stored and write, to be loaded
 * locally. waitFor drives the Robolectric main looper so that results from the app's background
 * loads reach the views. Callers create one per test and call stop afterwards.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavan.ocalendar.core.FileHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import dayserver.DayServer;

/** Test helpers: the day server's stand-in with its folder, day files, and waiting for the app. */
final class TestDays {
    final File folder;
    final DayServer server;

    TestDays() throws IOException {
        // Set before any app code checks storage state, so the app sees external storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = Files.createTempDirectory("days").toFile();
        // Port 0 lets the system choose a free port, so the real port is known only afterwards,
        // through baseUrl.
        server = new DayServer(0, folder);
        // This is a JVM-wide property, so each new TestDays overwrites it with its own server's
        // address.
        System.setProperty("ocalendar.server", server.baseUrl());
    }

    void stop() {
        server.stop();
    }

    /** A day's JSON as the server sends it, with two icons and two prayers (one with an MP3). */
    String day(int oldDay, int oldMonth, int newDay, int newMonth, int year, String theophan) {
        // Icon and MP3 URLs are absolute on this server, so the app fetches them from the same
        // place that serves the day.
        String base = server.baseUrl();
        // theophan is inserted raw inside a JSON string, so callers must escape it themselves. For
        // example, (7, 1, 20, 1, 2027, "") gives OLD 7/1, NEW 20/1, YEAR 2027 and an empty
        // THEOPHAN.
        return "{\"DAY\":{\"TEXT\":\"<p>Описание дня</p>\",\"POST\":\"Постный день\",\"PRAZDNIK\":\"Собор Иоанна Предтечи\","
                + "\"TRAPEZA\":\"Рыба разрешается\",\"DATE\":{\"SEDMITZA\":\"Седмица 33-я\",\"YEAR\":" + year
                + ",\"OLD\":{\"MONTH\":" + oldMonth + ",\"DAY\":" + oldDay + "},\"NEW\":{\"MONTH\":" + newMonth + ",\"DAY\":" + newDay + "}},"
                + "\"THEOPHAN\":\"" + theophan + "\","
                + "\"ICONS\":[{\"title\":\"Икона первая\",\"small\":\"" + base + "icons/a.png\"},{\"title\":\"Икона вторая\",\"small\":\"" + base + "icons/b.png\"}],"
                + "\"MOLITVY\":[{\"TITLE\":\"Тропарь\",\"TEXT\":\"Глас 2\",\"MP3\":{\"FILE\":\"" + base + "mp3/tropar.mp3\"}},{\"TITLE\":\"Кондак\",\"TEXT\":\"Глас 6\"}],"
                + "\"CHTEN\":\"Ап.: Деян. 19, 1-8<br/>Ев.: Ин. 1, 29-34\"}}";
    }

    /** Puts the day's file, named as the app names it, in the stand-in's folder, and its icons. */
    void serve(int oldDay, int oldMonth, int year, String json) throws IOException {
        // The name has no zero padding and matches the server's d{d}m{m}y{y}.txt lookup, so (7, 1,
        // 2027) gives d7m1y2027.txt.
        write(new File(folder, "d" + oldDay + "m" + oldMonth + "y" + year + ".txt"), json);
        new File(folder, "icons").mkdirs();
        // Blank images, written at exactly the two icon paths that day() links.
        ImageIO.write(new BufferedImage(50, 60, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "icons/a.png"));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "icons/b.png"));
    }

    /** Serves 20 January 2027 (7 January old style) and opens its day screen once it has loaded. */
    DayActivity openServedDay() throws Exception {
        // 20 January 2027 new style falls 13 days later than 7 January old style, so the file is
        // d7m1y2027.txt, with an empty THEOPHAN.
        serve(7, 1, 2027, day(7, 1, 20, 1, 2027, ""));
        final DayActivity day = Robolectric.buildActivity(DayActivity.class, DayScreenTest.dayIntent(20, Calendar.JANUARY, 2027)).setup().get();
        // The day loads after setup, so two icon children show that both the JSON and the icons
        // have arrived.
        waitFor(() -> ((LinearLayout) day.findViewById(R.id.icons_list)).getChildCount() == 2);
        return day;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The file the app keeps in storage for that old-style day. */
    static File stored(int oldDay, int oldMonth, int year) {
        // Uses the same file name as the server under ortcal/texts; writing here gives the app a
        // day without going through the server.
        return new File(FileHolder.getStorageRoot() + "/ortcal/texts/d" + oldDay + "m" + oldMonth + "y" + year + ".txt");
    }

    static void write(File file, String text) throws IOException {
        // Creates folders such as ortcal/texts when they are missing; the result is ignored, so an
        // existing folder is fine.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Counted, not timed: Robolectric holds the app's clock still.
        for (int i = 0; i < 500; i++) {
            // Runs every task posted to the main looper so far, which is how results from
            // background threads get onto the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // 500 rounds of 20 ms make the ten seconds, and the sleep lets real background threads
            // move on between checks.
            Thread.sleep(20);
        }
        // One last check after the loop, so a timeout fails with "timed out" instead of returning
        // quietly.
        assertTrue("timed out", condition.call());
    }
}
