/*
 * Drives the running app's home feed to test its cards. It covers playing, pausing and handing
 * over between video cards, and going to full screen and coming back. It also covers headline taps
 * that queue a block's audio, sharing, bookmarks across a restart, flags and banner ads. Each test
 * first calls start, which waits until every feed row is laid out. card, tap and player then reach
 * one card by its row and its position in that row's card list. Row and position numbers follow
 * the blocks and cards in the served data.
 */
package com.callavia.android.adapters;

import static com.callavia.android.TestSupport.released;
import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.activities.FullScreenVideoActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerCardAdapterTest extends TestSupport {
    /**
     * Each start call replaces these, so after a second start they refer to the new activity.
     */
    private ActivityController<TabActivity> controller;
    private TabActivity activity;

    /** Starts the app and waits for its home feed, whose rows are the configuration's blocks. */
    private void start() {
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        // Waits until the home fragment and its feed exist and every adapter item has a child
        // view. After that, findViewHolderForAdapterPosition finds each row.
        waitFor(() -> rows() != null && rows().getAdapter() != null && rows().getChildCount() == rows().getAdapter().getItemCount());
    }

    private RecyclerView rows() {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null while the home fragment is not yet added, which the wait in start relies on.
        return home == null ? null : ((FeedComponent) home.getChildFragmentManager().findFragmentById(R.id.feed_component)).recyclerView;
    }

    private RecyclerView.ViewHolder card(int row, int position) {
        // Returns null for a row or card that is not laid out, and callers then fail on the null.
        RecyclerView cards = rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recyclerView_cards);
        return cards.findViewHolderForAdapterPosition(position);
    }

    private View tap(int row, int position, int id) {
        View card = card(row, position).itemView;
        card.findViewById(id).performClick();
        // Returns the card view so the test can inspect it after the click.
        return card;
    }

    private Player player(int row, int position) {
        return ((StyledPlayerView) card(row, position).itemView.findViewById(R.id.video_view)).getPlayer();
    }

    @Test
    public void videoCardPlaysPausesAndGivesWayToAnother() throws Exception {
        start();
        // Tapping play on row 3's first card starts its player and hides its thumbnail.
        View first = tap(3, 0, R.id.img_play_video);
        Player player = player(3, 0);
        assertTrue(player.getPlayWhenReady());
        assertEquals("https://news-site.example/media/a3.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.GONE, first.findViewById(R.id.image_thumbnail).getVisibility());

        // Runs the main looper's pending tasks before the next card is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(3, 1, R.id.img_play_video);
        // Starting the second card pauses the first, so one video card plays at a time. Later taps
        // on the second card toggle its own play state.
        assertFalse(player.getPlayWhenReady());
        assertTrue(player(3, 1).getPlayWhenReady());
        tap(3, 1, R.id.img_play_video);
        assertFalse(player(3, 1).getPlayWhenReady());
        tap(3, 1, R.id.img_play_video);
        assertTrue(player(3, 1).getPlayWhenReady());
        // the first card resumed, then the screen is left: the card that plays pauses
        tap(3, 0, R.id.img_play_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayWhenReady());
        assertFalse(player(3, 1).getPlayWhenReady());
        // Takes the last FirebaseAnalytics log that contains video_resumed, which must name the
        // first card's title.
        String resumed = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.contains("video_resumed")).reduce((a, b) -> b).get().msg;
        assertTrue(resumed, resumed.contains(((TextView) first.findViewById(R.id.tv_title)).getText()));
        // Pausing the activity pauses the card that is playing.
        controller.pause();
        assertFalse(player.getPlayWhenReady());

        // the card list rebuilds its rows, as the feed's scroll listener has it: a dropped row's player goes
        AtomicBoolean dropped = released((ExoPlayer) player);
        ((RecyclerView) first.getParent()).getAdapter().notifyDataSetChanged();
        // The release is seen through the analytics listener, and waitFor idles the looper until
        // it fires.
        waitFor(dropped::get);

        // Robolectric's player never plays the media, so its 10 s marker is sent as the card sends it
        activity.getSharedPreferences("callavia", Context.MODE_PRIVATE).edit().putString("user_id", "viewer").commit();
        // 12000 ms goes out as 12 s, the seconds value the marker query must return. The
        // preference written just before supplies the user id that the query asks for.
        Utility.trackVideoPlayingAPI("a1b2c3d4-0005", 12000);
        URL markers = new URL("https://news-site.example/tncms/webservice/v1/video/get_recent_markers?user_id=viewer");
        // The upload is asynchronous, so the marker list is fetched repeatedly until the entry
        // appears. The \\A delimiter reads the whole reply as one token.
        waitFor(() -> {
            try (Scanner in = new Scanner(markers.openStream())) {
                return in.useDelimiter("\\A").next().contains("{\"asset_id\":\"a1b2c3d4-0005\",\"seconds\":12}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void fullScreenOpensAtCardPositionAndCardResumesWhereItLeft() {
        start();
        tap(3, 0, R.id.img_play_video);
        // Seeks to 5000 ms before going full screen, and the intent must carry that position in
        // the card's seekTo.
        player(3, 0).seekTo(5000);
        tap(3, 0, R.id.img_full_screen);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The card travels as a Serializable extra named "card".
        assertEquals(5000, ((Card) intent.getSerializableExtra("card")).seekTo);

        // Pauses the feed first, as the host does when the full-screen activity covers it.
        controller.pause();
        ActivityController<FullScreenVideoActivity> full = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
        Player fullPlayer = ((StyledPlayerView) ((ViewGroup) full.get().findViewById(android.R.id.content)).getChildAt(0)).getPlayer();
        assertEquals("https://news-site.example/media/a3.mp4", fullPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        // Full screen opens at the card's 5000 ms position.
        assertEquals(5000, fullPlayer.getCurrentPosition());
        fullPlayer.seekTo(8000);
        // This is the order of a return from full screen: full screen pauses, the feed resumes,
        // then full screen stops and is destroyed.
        full.pause();
        controller.resume();
        full.stop().destroy();
        // After the return, IS_FULL is 1, so the card is set to resume from SEEK_TO.
        assertEquals(1, Constants.IS_FULL);
        shadowOf(Looper.getMainLooper()).idle();

        tap(3, 0, R.id.img_play_video);
        // Playing again resumes at 8000 ms, where full screen left off, and IS_FULL is back to 0
        // once used.
        assertEquals(8000, player(3, 0).getCurrentPosition());
        assertTrue(player(3, 0).getPlayWhenReady());
        assertEquals(0, Constants.IS_FULL);
    }

    @Test
    public void headlineTapPlaysItsBlockAudioFromTheTappedCard() throws Exception {
        start();
        // Tapping the second card of row 1 queues that block's audio in the activity's audio
        // player.
        card(1, 1).itemView.performClick();
        // The audio player is a private field of TabActivity, so it is read by reflection.
        Field field = TabActivity.class.getDeclaredField("audioPlayer");
        field.setAccessible(true);
        ExoPlayer audio = (ExoPlayer) field.get(activity);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < audio.getMediaItemCount(); i++)
            items.append(audio.getMediaItemAt(i).localConfiguration.uri.getLastPathSegment()).append(' ');
        // Each queued item adds its file name and a trailing space, in queue order, so the string
        // checks both the items and their order.
        assertEquals("a2.mp3 a4.mp3 a1.mp3 ", items.toString());
        assertTrue(audio.getPlayWhenReady());
    }

    private int icon(int row, int position, int id) {
        // Reads back the resource id that the button's drawable was created from.
        return shadowOf(((ImageButton) card(row, position).itemView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareSendsLinkAndBookmarksToggleAndSurviveRestart() {
        start();
        tap(1, 0, R.id.share_button);
        // Sharing opens a chooser that wraps an ACTION_SEND whose text is the card's url.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://news-site.example/news/a1.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // Rows 1 and 3 use differently named save-button ids, save_button and saveButton. Two taps
        // on row 3 toggle it back off.
        tap(1, 0, R.id.save_button);
        assertEquals(R.drawable.bookmark_fill, icon(1, 0, R.id.save_button));
        tap(3, 0, R.id.saveButton);
        assertEquals(R.drawable.bookmark_fill, icon(3, 0, R.id.saveButton));
        tap(3, 0, R.id.saveButton);
        assertEquals(R.drawable.bookmark, icon(3, 0, R.id.saveButton));
        // A second start builds a new activity. The bookmark states come back from the SQLite
        // table, so row 1's card stays filled and row 3's stays cleared.
        start();
        assertEquals(R.drawable.bookmark_fill, icon(1, 0, R.id.save_button));
        assertEquals(R.drawable.bookmark, icon(3, 0, R.id.saveButton));
    }

    @Test
    public void flagShowsUpperCaseAndBannerCardAsksForAd() {
        start();
        // The flag shows in upper case, on the background colour configured for that flag.
        TextView flag = card(1, 0).itemView.findViewById(R.id.flag_text_view);
        assertEquals("BREAKING", flag.getText().toString());
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) flag.getBackground()).getColor());
        assertEquals(View.GONE, card(1, 1).itemView.findViewById(R.id.flag_text_view).getVisibility());
        // Rebinding this unflagged holder with position 0's flagged card makes the flag visible
        // again, which shows that visibility is set on every bind.
        RecyclerView.ViewHolder unflagged = card(1, 1);
        ((RecyclerView) unflagged.itemView.getParent()).getAdapter().bindViewHolder(unflagged, 0);
        assertEquals(View.VISIBLE, unflagged.itemView.findViewById(R.id.flag_text_view).getVisibility());

        // the "Special" block's banner card, bound again to see the ad before the stand-in's no fill
        RecyclerView.ViewHolder banner = card(9, 0);
        ((RecyclerView) banner.itemView.getParent()).getAdapter().bindViewHolder(banner, 0);
        // The container holds the AdView that Utility placed on the rebind.
        FrameLayout ads = banner.itemView.findViewById(R.id.adContainer);
        AdView ad = (AdView) ads.getChildAt(0);
        // The block's ad size is neither "small" nor "large", so the banner uses LARGE_BANNER.
        assertSame(AdSize.LARGE_BANNER, ad.getAdSize());
        // The ad request gets no fill, and the failure listener removes the view, emptying the
        // container.
        waitFor(() -> ads.getChildCount() == 0);
    }
}
