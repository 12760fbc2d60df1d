/*
 * Robolectric tests that start TabActivity, wait for its home feed, and check what the feed rows,
 * the breaking-news pager, the live banner and the topics bar show. startApp sets up the activity
 * and waits until HomeFragment fills the container and every feed item has a laid-out child view.
 * home and feed look the fragments up again on each call, so they see the instance currently
 * attached. rows and topicsBar turn that screen state into strings for assertions, and both read
 * the activity field, so each test assigns it first. Tests that edit the served site do so before
 * the start or refresh that must read the change.
 */
package com.callavia.android.fragments;

import static com.callavia.android.TestSupport.editSite;
import static com.callavia.android.TestSupport.released;
import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.db.Prefs;
import com.callavia.android.utilities.Configuration;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

public class HomeTest extends TestSupport {
    /**
     * Set by every test before rows, topicsBar or topicsBarItem run, since those helpers read it
     * instead of taking a parameter.
     */
    private TabActivity activity;

    /** Starts the app as the launcher does and waits for its home feed. */
    public static TabActivity startApp() {
        // setup() drives the activity through create, start and resume, so the fragments are
        // attached when the wait begins.
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Requiring one child per adapter item means findViewHolderForAdapterPosition in rows()
        // finds a holder at every position; it returns null for a row that is not laid out.
        waitFor(() -> home(activity) != null && feed(activity).recyclerView.getAdapter() != null
                && feed(activity).recyclerView.getChildCount() == feed(activity).recyclerView.getAdapter().getItemCount());
        return activity;
    }

    static HomeFragment home(TabActivity activity) {
        // The cast throws ClassCastException while another fragment, such as FavoritesFragment,
        // occupies the container, so callers use it only while Home is shown.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static FeedComponent feed(TabActivity activity) {
        // The feed is a child fragment of Home, so its lookup goes through Home's child fragment
        // manager, not the activity's.
        return (FeedComponent) home(activity).getChildFragmentManager().findFragmentById(R.id.feed_component);
    }

    /**
     * Each entry is "style:HolderClass": block i of the configured asset feed paired with the
     * holder at adapter position i, which assumes one adapter item per block in the same order.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = feed(activity).recyclerView;
        // An anonymous holder class has an empty simple name, which is why an expected entry such
        // as "your_stories_suggest:" ends in a bare colon.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(Configuration.getInstance().assetFeed.get(i).style + ":" + list.findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        return rows;
    }

    private List<String> topicsBar() {
        RecyclerView bar = home(activity).getView().findViewById(R.id.rvTopics);
        // Waits until each bar item is bound so that getChildAt covers the whole bar; the cast
        // below needs every bar item view to be a TextView.
        waitFor(() -> bar.getChildCount() == bar.getAdapter().getItemCount());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++)
            items.add(((TextView) bar.getChildAt(i)).getText().toString());
        return items;
    }

    /** The app's start, and the README's start command: prints what the home screen shows. */
    @Test
    public void startShowsHomeFeed() {
        activity = startApp();
        System.out.println("Home screen rows:");
        // A block with a null title prints as an empty string because of Objects.toString with a
        // default.
        for (int i = 0; i < Configuration.getInstance().assetFeed.size(); i++)
            System.out.println("  " + rows().get(i) + "  " + Objects.toString(Configuration.getInstance().assetFeed.get(i).title, ""));
        System.out.println("Topics bar: " + topicsBar());

        // the profile came first, so its site experiments chose the native configuration
        assertEquals(Arrays.asList("pinned_content:PlayerCardAssetViewHolder", "headlines:PlayerCardAssetViewHolder",
                "your_stories_suggest:", "video:PlayerCardAssetViewHolder", "banner:BannerViewHolder",
                "weather_glimpse:WeatherGlimpseViewHolder", "weather_week:WeatherWeekViewHolder",
                "weather_hourly:WeatherHourlyViewHolder", "banner:BannerViewHolder", "headlines:PlayerCardAssetViewHolder"), rows());
        // Position 1 is the first headlines block; its nested card list must hold three cards.
        RecyclerView cards = feed(activity).recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerView_cards);
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    @Test
    public void breakingNewsSlidesAndCounts() {
        activity = startApp();
        FeedComponent feed = feed(activity);
        assertEquals(View.VISIBLE, feed.linear_top_breaking.getVisibility());
        assertEquals("Breaking", feed.tv_breaking_title.getText().toString());
        // The indicator reads "current/total" with a 1-based page, so the first of three pages
        // shows "1/3".
        assertEquals("1/3", feed.tvIndicator.getText().toString());

        feed.pager.setCurrentItem(2);
        assertEquals("3/3", feed.tvIndicator.getText().toString());
        // Advancing the main looper's clock by 45 s runs the pending rotation; from the last page,
        // index 2, it wraps to index 0, giving "1/3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(0, feed.pager.getCurrentItem());
        assertEquals("1/3", feed.tvIndicator.getText().toString());
    }

    @Test
    public void liveBannerFollowsScheduleAndIsHiddenWhenOver() throws Exception {
        // the schedule's only running instance has ended: the start reads it and shows no banner
        editSite("www/live/schedule.xml", "2099-12-31T23:59:59Z", "2020-01-01T01:00:00Z");
        activity = startApp();
        FeedComponent feed = feed(activity);
        assertEquals(View.GONE, feed.layoutLiveVideo.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.liveIndicator).getVisibility());

        // it runs again: the refresh reads the schedule and shows the banner
        editSite("www/live/schedule.xml", "2020-01-01T01:00:00Z", "2099-12-31T23:59:59Z");
        // Child 0 of the topics bar is "Headlines"; clicking it triggers the refresh that reads
        // the schedule again.
        topicsBarItem(0).performClick();
        waitFor(() -> feed.layoutLiveVideo.getVisibility() == View.VISIBLE);
        assertEquals("Watch live", feed.tvLiveText.getText().toString());
        assertEquals("LIVE", feed.tvLiveLabel.getText().toString());
        assertEquals("https://news-site.example/live/stream.m3u8",
                feed.videoPlayer.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liveIndicator).getVisibility());
        // The edited schedule yields two entries in the banner's schedule list.
        assertEquals(2, Configuration.getInstance().alertBanner.scheduleList.size());

        // another screen: the live player goes with Home's view
        AtomicBoolean gone = released((ExoPlayer) feed.videoPlayer.getPlayer());
        activity.setFragment(new FavoritesFragment());
        waitFor(gone::get);
    }

    /**
     * topicsBar is called only for its wait until the bar is bound; its list is discarded.
     */
    private View topicsBarItem(int position) {
        topicsBar();
        return ((RecyclerView) home(activity).getView().findViewById(R.id.rvTopics)).getChildAt(position);
    }

    @Test
    public void headlinesItemReloadsChangedConfiguration() throws Exception {
        activity = startApp();
        // Changes the first headlines block's title on the site after the start, so only a reload
        // can show it.
        editSite("www/native/index.json", "\"title\":\"Top Stories\"", "\"title\":\"Morning Stories\"");
        topicsBarItem(0).performClick();
        // Polls the block title at adapter position 1 until the reload has rebound it with the new
        // text.
        waitFor(() -> "Morning Stories".equals(((TextView) feed(activity).recyclerView.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tvBlockTitle)).getText().toString()));
        // The reload keeps all ten rows.
        assertEquals(10, feed(activity).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void favoritesChosenShowInTopicsBarAndOpenTheirSection() {
        activity = startApp();
        // With no saved topics the bar holds only the fixed "Headlines" and "Edit topics" items.
        assertEquals(Arrays.asList("Headlines", "Edit topics"), topicsBar());

        FeedComponent homeFeed = feed(activity);
        // Index 1 is "Edit topics" here, which opens FavoritesFragment in the container.
        topicsBarItem(1).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
        // Home's view is gone, and its breaking news turns no more
        int page = homeFeed.pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // The pager keeps its page after 45 s, showing the old feed's rotation stopped once Home's
        // view was destroyed.
        assertEquals(page, homeFeed.pager.getCurrentItem());
        LinearLayout list = activity.findViewById(R.id.topicsList);
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        assertEquals(Arrays.asList("Sports"), Prefs.getSavedTopics());

        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // The saved topic is inserted between "Headlines" and "Edit topics".
        assertEquals(Arrays.asList("Headlines", "Sports", "Edit topics"), topicsBar());
        // Home shown again: the same rows, and one breaking-news rotation
        assertEquals(10, feed(activity).recyclerView.getAdapter().getItemCount());
        // Runs the work queued by the return to Home before the pager is moved, so the rotation
        // timer starts from page 1.
        shadowOf(Looper.getMainLooper()).idle();
        feed(activity).pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // From page 1 one rotation reaches index 2, "3/3"; two rotations running at once would
        // have wrapped to "1/3".
        assertEquals("3/3", feed(activity).tvIndicator.getText().toString());
        // Index 1 is now "Sports", a topic rather than "Edit topics", so it opens a
        // SectionFeedFragment.
        topicsBarItem(1).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SectionFeedFragment);
    }

    @Test
    public void topicsBarDropsUnknownTopicsAndHidesWhenTurnedOff() {
        // Built without setup so the saved topics can be written before onCreate reads them.
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class);
        // Prefs needs a context before setSavedTopics; the unstarted activity provides one.
        Prefs.init(controller.get());
        Prefs.setSavedTopics(Arrays.asList("Gone", "News"));
        controller.setup();
        activity = controller.get();
        waitFor(() -> home(activity) != null && home(activity).isResumed());
        // "Gone" is not a configured topic and is dropped; "News" is kept between the fixed items.
        assertEquals(Arrays.asList("Headlines", "News", "Edit topics"), topicsBar());

        // commit() writes synchronously, so the flag is stored before the pause and resume below.
        activity.getSharedPreferences("callavia", Context.MODE_PRIVATE).edit().putBoolean("show_favorites_slider", false).commit();
        // The bar's visibility is checked after resume, where Home reads the flag again and hides
        // the bar.
        controller.pause().resume();
        assertEquals(View.GONE, home(activity).getView().findViewById(R.id.rvTopics).getVisibility());
    }
}
