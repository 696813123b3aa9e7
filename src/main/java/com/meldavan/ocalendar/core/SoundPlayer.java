/*
 * Runs audio playback on its own looper thread, driven by message codes sent to the static handler
 * that run creates. Codes 0 to 5 stop-and-start a track named by the "trackPath" bundle string,
 * stop, pause, resume, choose and release. Progress goes back to the handler given to
 * setClientHandler: 106 when loading begins and again when playback starts, 101 on completion, 102
 * on stop and 105 on failure. The player, the loading and playing flags, the client handler and
 * trackPath are static and shared by every instance and caller. handler stays null until the
 * thread is started and reaches run.
 */
package com.meldavan.ocalendar.core;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavan.ocalendar.log.Log;

public class SoundPlayer extends Thread {
    private static boolean loading;
    /**
     * Created lazily in startPlaying and set back to null by releasePlayer.
     */
    private static MediaPlayer player;
    public static Handler  handler;
    private boolean paused = false;
    /**
     * Set true once start succeeds and set false only by the completion listener, so it stays true
     * through a pause.
     */
    private static boolean           playing;
    private static Handler           clientHandler;
    public static  String            trackPath;

    public static void setClientHandler(Handler handler) {
        SoundPlayer.clientHandler = handler;
    }

    /**
     * Message.obtain takes a pooled message; a null handler means no client is registered, so
     * nothing is sent.
     */
    private void notifyClient(Handler handler, int what, Bundle bundle) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (bundle != null) {
                msg.setData(bundle);
            }
            msg.setTarget(handler);
            msg.sendToTarget();
            Log.debug("SOUND PLAYER", "msg " + what + " to gallery probably sent");
        }
    }

    private void onTrackChosen(final String trackName) {

    }

    private void releasePlayer() {
        try {
            Log.verbose("SOUND PLAYER", "closing player");
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Log.error("SOUND PLAYER", "error", e);
        }
    }

    // load file
    private void startPlaying(final String trackName) {
        // trackPath and loading change before preparation, and isLoading reports true until
        // prepare finishes or fails.
        trackPath = trackName;
        loading = true;
        notifyClient(clientHandler, 106, null);

        // createPlayer always assigns a new instance, so this runs once after stopPlaying or
        // message 5 has released the previous player, and not at all otherwise.
        while (player == null) {
            createPlayer();
        }
        try {
            MediaPlayer.OnCompletionListener completionListener =
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyClient(
                                    clientHandler, 101,
                                    null
                            );
                            playing = false;
                        }
                    };
            player.setOnCompletionListener(completionListener);
            player.reset();
            try {
                Log.warning("SOUND PLAYER", "set data source =" + trackName);
                player.setDataSource(trackName);
            } catch (IllegalStateException e) {
                Log.error("SOUND PLAYER", "set data source error", e);
                // The retry uses a new player, with the same completion listener, in place of the
                // released one. A second failure goes to the outer catch, which sends 105.
                releasePlayer();
                createPlayer();
                player.setOnCompletionListener(completionListener);
                player.reset();
                player.setDataSource(trackName);
            }
            // prepare blocks this looper thread until the source is ready, and later messages wait
            // in the queue behind it.
            player.prepare();
            player.start();
            playing = true;
            loading = false;
            notifyClient(clientHandler, 106, null);
            Log.debug("SOUND PLAYER", "playing started " + trackName);
        } catch (Exception ex) {
            Log.error(
                    "SOUND PLAYER", "setting data source failed on track path=" + trackName, ex
            );
            loading = false;
            notifyClient(clientHandler, 105, null);
        }
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns true while the player reports playing or the playing flag is still set, which
     * includes a paused track. It returns false with no player and true if the player throws.
     */
    public static boolean isPlaying() {
        try {
            if (player != null) {
                return player.isPlaying() || playing;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.error("SOUND PLAYER", "isPlaying exception", e);
            return true;
        }
    }

    public static boolean isLoading() {
        return loading;
    }

    private void pausePlaying() {
        try {
            if (player != null && player.isPlaying()) {
                Log.debug("SOUND PLAYER", "pausePlaying");
                paused = true;
                player.pause();
            }
        } catch (IllegalStateException ex) {
            Log.error("SOUND PLAYER", "pausing error", ex);
        }
    }

    private void resumePlaying() {
        try {
            // Playback restarts only after a pause made by pausePlaying; paused is cleared either
            // way, so a second resume does nothing.
            if (player != null && paused) {
                Log.debug("SOUND PLAYER", "resumePlaying");
                player.start();
            }
            paused = false;
        } catch (IllegalStateException ex) {
            Log.error("SOUND PLAYER", "resuming error", ex);
        }
    }

    private void stopPlaying() {
        try {
            Log.debug("SOUND PLAYER", "stopPlaying");
            // Acts while audio is playing or paused: the player is stopped, released and 102 sent.
            if (player != null && (player.isPlaying() || paused)) {
                paused = false;
                player.stop();
                Log.debug("SOUND PLAYER", "playing stopped");
                releasePlayer();
                notifyClient(clientHandler, 102, null);
            }
        } catch (IllegalStateException ex) {
            Log.error("SOUND PLAYER", "exception on stopping", ex);
        }
    }

    @Override
    public void run() {
        // Looper.prepare must come before the handler, because the no-argument Handler constructor
        // binds to the current thread's looper; loop then blocks and dispatches messages until the
        // looper quits.
        super.run();
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        stopPlaying();
                        // Message 0 stops any current track first, so a new track replaces it; 102
                        // is sent only if something was playing or paused.
                        startPlaying(msg.getData().getString("trackPath"));
                        break;
                    case 1:
                        stopPlaying();
                        break;
                    case 2:
                        pausePlaying();
                        break;
                    case 3:
                        resumePlaying();
                        break;
                    case 4:
                        onTrackChosen(msg.getData().getString("trackPath"));
                        break;
                    case 5:
                        // Message 5 drops the player without stopping it or notifying the client;
                        // a later message 0 creates a new one.
                        releasePlayer();
                        break;
                }
            }
        };
        Looper.loop();
    }
}
