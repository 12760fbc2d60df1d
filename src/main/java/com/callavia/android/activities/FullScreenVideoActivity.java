/*
 * Builds the player view and player in code and starts the given URL at the card's stored
 * position. On pause it copies the position into shared static fields before pausing, and it
 * releases the player when the activity is destroyed.
 */
package com.callavia.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Constants;

/**
 * Plays the "resource_url" extra full screen from the "card" extra's seekTo. On leaving it hands
 * the position back through Constants, so the card resumes there.
 */
public class FullScreenVideoActivity extends Activity {
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StyledPlayerView playerView = new StyledPlayerView(this);
        setContentView(playerView);

        // The card must arrive as a Serializable extra. Its seekTo is used as the start position
        // in milliseconds.
        Card card = (Card) getIntent().getSerializableExtra("card");
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("resource_url")), card.seekTo);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The long millisecond position is cast to int before it is stored in the static field,
        // and IS_FULL is set to 1 alongside it.
        Constants.SEEK_TO = (int) player.getCurrentPosition();
        Constants.IS_FULL = 1;
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // Only destroy releases the player, since onPause merely pauses it and the same player can
        // resume.
        player.release();
        super.onDestroy();
    }
}
