/*
 * Lists prayers and controls one SoundPlayer thread through messages. Taps post the track message
 * (0, carrying a "trackPath") or the stop message (1) to the player's static handler. The player
 * reports back through playerHandler on the main thread, which updates the loading view and the
 * one active button. activeButton and stopRequested together tell a stop the user asked for apart
 * from the stop that comes with switching tracks. onStop resets the screen and sends the player
 * the stop message and 5; onDestroy ends the player's thread.
 */
package com.meldavan.ocalendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.meldavan.ocalendar.core.SoundPlayer;
import com.meldavan.ocalendar.data.Note;

import java.util.ArrayList;

/**
 * The day's prayers ("prayers", a list of Notes) under the date header. A prayer with a link gets
 * a button that plays its MP3 through SoundPlayer; a second tap stops it.
 */
public class PrayersActivity extends TitledActivity {
    private View loadingView;
    /**
     * The button of the track last handed to the player, null when none plays.
     */
    private Button activeButton;
    /**
     * Set when the user stops the track, so that a 102 from switching tracks is not taken as
     * the end of the new one.
     */
    private boolean stopRequested;

    /**
     * The handler is created on the main thread while the activity is constructed, so its messages
     * are handled there and may touch views.
     */
    private final Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 106: // loading, then started
                    // SoundPlayer.isLoading is asked on each 106 to tell which of the two states
                    // it reports.
                    boolean loading = SoundPlayer.isLoading();
                    loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
                    // activeButton is null once showIdle has run, and then only the loading view
                    // changes.
                    if (activeButton != null) {
                        activeButton.setText(loading ? R.string.loading : R.string.stop);
                    }
                    break;
                case 102: // stopped
                    if (stopRequested) {
                        // Without a user stop, this 102 belongs to the previous track of a switch,
                        // so the new button stays as it is.
                        showIdle(R.string.play);
                    }
                    break;
                case 101: // finished
                    showIdle(R.string.play);
                    break;
                case 105: // failed
                    showIdle(R.string.play_failed);
                    break;
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        loadingView = findViewById(R.id.loading);
        ArrayList<Note> notes = (ArrayList<Note>) getIntent().getSerializableExtra("prayers");
        if (notes != null) {
            for (final Note note : notes) {
                // Only prayers with a non-empty link get the play button made visible and wired.
                View block = addBlock(note.getHeading(), note.getBody());
                if (!TextUtils.isEmpty(note.getLink())) {
                    final Button button = (Button) block.findViewById(R.id.play_btn);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            onPlayClick(button, note.getLink());
                        }
                    });
                }
            }
        }
        // The client handler is set before the player starts, so the player's reports reach this
        // screen.
        SoundPlayer.setClientHandler(playerHandler);
        new SoundPlayer().start();
    }

    private void onPlayClick(Button button, String link) {
        // A second tap on the playing button stops the track, and stopRequested makes the coming
        // 102 reset the screen.
        if (button == activeButton) {
            stopRequested = true;
            sendToPlayer(1, null);
            return;
        }
        if (activeButton != null) {
            // The old button goes back to the play label at once, because its 102 will be ignored.
            activeButton.setText(R.string.play);
        }
        activeButton = button;
        stopRequested = false;
        Bundle data = new Bundle();
        data.putString("trackPath", link);
        sendToPlayer(0, data);
    }

    private void showIdle(int text) {
        loadingView.setVisibility(View.GONE);
        if (activeButton != null) {
            activeButton.setText(text);
        }
        // With the button cleared, a later 106 no longer relabels it.
        activeButton = null;
    }

    /**
     * Does nothing until the player thread has made its handler.
     */
    private void sendToPlayer(int what, Bundle data) {
        if (SoundPlayer.handler != null) {
            // Message.obtain targets the player's handler, so sendToTarget queues the message on
            // the player thread.
            Message msg = Message.obtain(SoundPlayer.handler, what);
            if (data != null) {
                msg.setData(data);
            }
            msg.sendToTarget();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen is reset first, so the 102 that answers the stop finds no button to relabel.
        showIdle(R.string.play);
        sendToPlayer(1, null);
        sendToPlayer(5, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the player thread once the messages before it are handled.
        if (SoundPlayer.handler != null) {
            SoundPlayer.handler.post(new Runnable() {
                public void run() {
                    // This runs on the player thread, so myLooper returns the player's looper.
                    Looper.myLooper().quit();
                }
            });
        }
    }
}
