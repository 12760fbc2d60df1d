/*
 * On a first launch it chains requests: the profile, then the configuration, then the live
 * schedule when the alert banner has a feed. Only after those does it put HomeFragment in the
 * container. A local broadcast delivers pushed messages, shown as a two-button dialog whose accept
 * button opens the article. Fragments call setFragment to navigate, the indicator methods to
 * toggle the live badge, and setAudioPlayer to queue audio. The single audio player is built
 * lazily and released with the activity.
 */
package com.callavia.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.fragments.DialogSimpleMessage;
import com.callavia.android.fragments.HomeFragment;
import com.callavia.android.models.Card;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.List;

/**
 * The launcher: loads the notification profile, then the configuration and the live schedule,
 * then shows the home screen. It shows pushed messages and plays the audio of headlines.
 */
public class TabActivity extends FragmentActivity {
    /**
     * Null until the first setAudioPlayer call, then reused; onDestroy checks for null before
     * releasing.
     */
    private ExoPlayer audioPlayer;

    /**
     * Kept as a field so the very instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The accept listener captures this ID and passes it to ArticleDetailActivity as
            // articleID.
            String assetId = intent.getStringExtra("asset_id");
            new DialogSimpleMessage.Builder()
                    .setMessage(intent.getStringExtra("message_body"))
                    .setYesMessage(getString(R.string.read))
                    .setNoMessage(getString(R.string.close))
                    .setYesListener(() -> {
                        Intent article = new Intent(TabActivity.this, ArticleDetailActivity.class);
                        article.putExtra("articleID", assetId);
                        startActivity(article);
                    })
                    .show(getSupportFragmentManager());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Only intents sent through LocalBroadcastManager with this exact action reach the
        // receiver, and only from inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("myFunction"));

        // Skipped when the activity is recreated: the fragment manager restores the shown fragment
        // itself, and loading again would stack a second home screen on top.
        if (savedInstanceState == null) {
            // The configuration's endpoint follows the profile's site experiments, so the profile
            // comes first; a failed profile still leads to the configuration.
            APIService.getNotificationProfile(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    loadConfiguration();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    loadConfiguration();
                }
            });
        }
    }

    /**
     * Runs after the profile request, whatever its result.
     */
    private void loadConfiguration() {
        APIService.getConfigurationFile(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // As the home screen's refresh does, a live banner's schedule is read first, so a
                // schedule that has ended shows no live video.
                String feed = Configuration.getInstance().alertBanner.feed;
                // A null or empty feed skips the schedule request. onFinish runs after success and
                // failure alike, so the home screen still appears when the schedule cannot be
                // loaded.
                if (feed != null && !feed.isEmpty()) {
                    APIService.loadLiveVideoSchedule(new JsonHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            // runOnUiThread makes the fragment change happen on the main thread,
                            // whichever thread delivers the callback.
                            runOnUiThread(() -> showHome());
                        }
                    });
                } else
                    showHome();
            }

            // A failed configuration request does nothing here, so showHome is not reached on that
            // path.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void showHome() {
        // A response can arrive after the user has left. A finishing activity gets no fragment
        // change.
        if (!isFinishing())
            setFragment(new HomeFragment());
    }

    /** Shows the fragment; every screen after the first goes on the back stack. */
    public void setFragment(Fragment fragment) {
        // Checked before replace: an empty container means this is the first screen. It stays off
        // the back stack, so Back from it leaves the activity instead of showing an empty
        // container.
        boolean first = getSupportFragmentManager().findFragmentById(R.id.container) == null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (!first)
            transaction.addToBackStack(null);
        // commit() schedules the change on the main thread rather than applying it at once.
        transaction.commit();
    }

    public void showLiveIndicator() {
        findViewById(R.id.liveIndicator).setVisibility(View.VISIBLE);
    }

    public void hideLiveIndicator() {
        // GONE, unlike INVISIBLE, also gives up the indicator's space in the layout.
        findViewById(R.id.liveIndicator).setVisibility(View.GONE);
    }

    /** Plays the cards' audio one after the other. */
    public void setAudioPlayer(List<Card> cards) {
        if (audioPlayer == null)
            audioPlayer = new ExoPlayer.Builder(this).build();
        // Clearing first replaces any earlier queue, so a new list starts from its first card
        // instead of being appended.
        audioPlayer.clearMediaItems();
        // Cards play in list order; an empty list leaves nothing queued.
        for (Card card : cards)
            audioPlayer.addMediaItem(MediaItem.fromUri(card.resource_url));
        audioPlayer.prepare();
        audioPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // The receiver instance must be the one registered in onCreate. The player is released
        // only if one was ever built.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        if (audioPlayer != null)
            audioPlayer.release();
        super.onDestroy();
    }
}
