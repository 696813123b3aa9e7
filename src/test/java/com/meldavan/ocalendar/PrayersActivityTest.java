/*
 * Checks PrayersActivity opened from a served day and from a hand-built note, and the play
 * button's states as SoundPlayer loads, plays, stops and fails. Robolectric's ShadowMediaPlayer is
 * told, per link, whether the track loads or throws. The tests wait for SoundPlayer.handler to be
 * set before clicking, and after each test the controller is taken through pause, stop and destroy
 * before the server stops.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.meldavan.ocalendar.TestDays.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldavan.ocalendar.core.SoundPlayer;
import com.meldavan.ocalendar.data.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrayersActivityTest {
    private TestDays days;
    private ActivityController<PrayersActivity> controller;

    @Before
    public void startServer() throws Exception {
        days = new TestDays();
        // A player thread of an earlier test may have left its handler behind.
        SoundPlayer.handler = null;
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        days.stop();
    }

    @Test
    public void prayersOpenFromTheDayAndPlayTheirTrack() throws Exception {
        String link = days.server.baseUrl() + "mp3/tropar.mp3";
        // MediaInfo registers a 60000 ms track with no preparation delay for this link, so the
        // shadow player can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
        DayActivity day = days.openServedDay();
        day.findViewById(R.id.read_all_prayers_btn).performClick();
        Intent intent = shadowOf(day).getNextStartedActivity();
        controller = Robolectric.buildActivity(PrayersActivity.class, intent).setup();
        PrayersActivity prayers = controller.get();

        assertEquals(DayScreenTest.text(day, R.id.day_of_month_new), text(prayers.getWindow().getDecorView(), R.id.day_of_month_new));
        assertEquals("Среда", text(prayers.getWindow().getDecorView(), R.id.day_of_week));
        LinearLayout content = (LinearLayout) prayers.findViewById(R.id.content);
        assertEquals(2, content.getChildCount());
        assertEquals("Тропарь", text(content.getChildAt(0), R.id.note_heading));
        assertEquals("Глас 6", text(content.getChildAt(1), R.id.note_body));
        // Only the first note shows a play button; the second note's button is gone.
        assertEquals(View.GONE, content.getChildAt(1).findViewById(R.id.play_btn).getVisibility());

        final Button play = (Button) content.getChildAt(0).findViewById(R.id.play_btn);
        assertEquals("Слушать", play.getText().toString());
        // The player's handler is set asynchronously, so the first click waits until it exists.
        TestDays.waitFor(() -> SoundPlayer.handler != null);
        // Each click toggles the label between "Слушать" and "Остановить", and the change is
        // awaited rather than asserted at once.
        play.performClick();
        TestDays.waitFor(() -> play.getText().toString().equals("Остановить"));
        play.performClick();
        TestDays.waitFor(() -> play.getText().toString().equals("Слушать"));

        // A paused track stops too.
        play.performClick();
        TestDays.waitFor(() -> play.getText().toString().equals("Остановить"));
        SoundPlayer.handler.sendEmptyMessage(2);
        play.performClick();
        TestDays.waitFor(() -> play.getText().toString().equals("Слушать"));
    }

    @Test
    public void aTrackThatFailsShowsTheFailure() throws Exception {
        String link = days.server.baseUrl() + "mp3/missing.mp3";
        // The shadow player throws IOException when this link is set as its source, so playing
        // this note fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(link), new IOException("no such track"));
        Note note = new Note();
        note.setHeading("Тропарь");
        note.setLink(link);
        ArrayList<Note> notes = new ArrayList<Note>();
        notes.add(note);
        // The intent carries the notes list directly under the "prayers" extra, so no served day
        // is needed.
        controller = Robolectric.buildActivity(PrayersActivity.class, new Intent().putExtra("prayers", notes)).setup();
        final Button play = (Button) controller.get().findViewById(R.id.play_btn);
        TestDays.waitFor(() -> SoundPlayer.handler != null);
        play.performClick();
        // After the failure the button offers a retry, the loading view is gone, and SoundPlayer
        // no longer reports loading.
        TestDays.waitFor(() -> play.getText().toString().equals("Ошибка, ещё раз"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading).getVisibility());
        assertFalse(SoundPlayer.isLoading());
    }
}
