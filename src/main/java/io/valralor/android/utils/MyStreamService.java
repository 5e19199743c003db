/*
 * Holds at most one MediaPlayer for the stream. A play request builds the player and prepares it
 * asynchronously, and playback starts from the prepared callback. A stop request, a failed data
 * source or onDestroy releases the player and clears the field, so a later play builds a new one.
 */
package io.valralor.android.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

import io.valralor.android.App;

/** Plays the radio stream that the settings carry: the "playStop" extra "play" starts it, "stop" stops it. */
public class MyStreamService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String playStop = intent.getStringExtra("playStop");
        // A play request that arrives while a player exists is ignored, so repeated requests never
        // stack players.
        if ("play".equals(playStop) && player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(MediaPlayer::start);
            try {
                player.setDataSource(App.INSTANCE.settings.stream);
                player.prepareAsync();
            } catch (IOException e) {
                release();
            }
        } else if ("stop".equals(playStop)) {
            release();
        }
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
