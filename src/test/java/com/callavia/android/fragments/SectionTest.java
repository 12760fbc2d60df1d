/*
 * Robolectric tests for SectionFeedFragment: a section's feed rows, breaking news, sub-section
 * slider, reloads and foreground observer. open starts the app, waits for Home to resume, puts a
 * section built from one configured topic into the container, and waits until the section's feed
 * has an adapter and has stopped refreshing. rows reads each block's title, or its holder class
 * name when the row has no title view; slider and subsection reach the sub-section slider. Each
 * test edits the served site files before open, or before the refresh that must read them. The
 * controller is kept so a test can background and foreground the activity.
 */
package com.callavia.android.fragments;

import static com.callavia.android.TestSupport.editSite;
import static com.callavia.android.TestSupport.observers;
import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.activities.ExternalWebViewActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.components.SubSectionSlider;
import com.callavia.android.models.SharedLiveData;
import com.callavia.android.utilities.Configuration;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SectionTest extends TestSupport {
    /**
     * Held so pullToRefreshAndForegroundReloadSection can drive pause, stop, start and resume on
     * the same activity.
     */
    private ActivityController<TabActivity> controller;
    private TabActivity activity;

    /** Starts the app and opens the configured topic's section as HomeFragment's topics bar does. */
    private void open(int topic) {
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        // Waits for Home to resume before replacing it, so the section is added over a finished
        // start.
        waitFor(() -> HomeTest.home(activity) != null && HomeTest.home(activity).isResumed());
        // The topic index picks from Configuration.topics; the tests use 0 and 1.
        activity.setFragment(SectionFeedFragment.newInstance(Configuration.getInstance().topics.get(topic)));
        // The refreshing check makes sure the section's load has finished, not just that the
        // adapter exists.
        waitFor(() -> section() instanceof SectionFeedFragment && feed().recyclerView.getAdapter() != null && !feed().swipeRefresh.isRefreshing());
    }

    /**
     * Returns Object so tests can check it against both SectionFeedFragment and HomeFragment with
     * instanceof.
     */
    private Object section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private FeedComponent feed() {
        // Casts throw ClassCastException once Home is back in the container, so this is used only
        // while a section is shown.
        return (FeedComponent) ((SectionFeedFragment) section()).getChildFragmentManager().findFragmentById(R.id.feed_component);
    }

    private List<String> rows() {
        RecyclerView list = feed().recyclerView;
        // Waits for a finished layout pass so that laid-out rows have holders at their positions.
        waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // a last banner row without ad has no height, so it is not laid out
            if (row == null)
                row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            TextView title = row.itemView.findViewById(R.id.tvBlockTitle);
            // For example a news block yields its title "News", while a weather block without
            // tvBlockTitle yields "WeatherWeekViewHolder".
            rows.add(title != null ? title.getText().toString() : row.getClass().getSimpleName());
        }
        return rows;
    }

    private View slider() {
        return ((SectionFeedFragment) section()).getView().findViewById(R.id.sub_section_slider);
    }

    /**
     * Finds the slider item whose label equals title and fails with an AssertionError carrying
     * that title when none matches.
     */
    private View subsection(String title) {
        RecyclerView list = ((SubSectionSlider) ((SectionFeedFragment) section()).getChildFragmentManager()
                .findFragmentById(R.id.sub_section_slider)).recyclerView;
        // Waits until every slider item is bound so the label scan covers them all.
        waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title))
                return list.getChildAt(i);
        throw new AssertionError(title);
    }

    @Test
    public void sectionShowsFeedBreakingNewsAndSubsections() throws Exception {
        // Appends a second breaking item after the first one's timestamp, so the section has two
        // breaking pages.
        editSite("www/native/sections/news.json", "10:00:00 GMT\"}", "10:00:00 GMT\"},{\"uuid\":\"a1b2c3d4-0002\",\"title\":\"Budget passes\"}");
        open(0);
        assertEquals(Arrays.asList("Pinned", "News", "News Video", "WeatherWeekViewHolder", "BannerViewHolder"), rows());
        assertEquals(View.VISIBLE, feed().linear_top_breaking.getVisibility());
        // loaded once: a second load would start a second rotation, moving on to the last page
        long settled = System.currentTimeMillis() + 1000;
        // Lets one real second pass so a second load, if any, would have had time to start another
        // rotation.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("1/2", feed().tvIndicator.getText().toString());
        assertEquals(View.VISIBLE, slider().getVisibility());

        // "News" is the open section itself, so clicking it neither refreshes nor starts an
        // activity.
        subsection("News").performClick();
        assertFalse(feed().swipeRefresh.isRefreshing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // "State" has a web URL, so clicking it must start ExternalWebViewActivity.
        subsection("State").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Builds that activity from the captured intent and takes the first child of its content
        // view as the WebView whose loaded URL is checked.
        WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(ExternalWebViewActivity.class, web).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://news-site.example/state/", shadowOf(page).getLastLoadedUrl());

        // in place: Local has no breaking news, and its subsections are all in the home navigation
        editSite("www/native/sections/local.json", "\"asset_feed\"", "\"topics\":" + new Gson().toJson(Configuration.getInstance().topics) + ",\"asset_feed\"");
        subsection("Local").performClick();
        // Polls until the rows show only the Local block, which proves the section was replaced in
        // place.
        waitFor(() -> rows().equals(Arrays.asList("Local")));
        assertEquals(View.GONE, feed().linear_top_breaking.getVisibility());
        assertEquals(View.GONE, slider().getVisibility());
    }

    @Test
    public void sectionListingItselfHidesSliderAndHasNoStrip() throws Exception {
        // Removes the Obituaries entry from the sports section's list, leaving a list that names
        // the section itself.
        editSite("www/native/sections/sports.json", ",{\"title\":\"Obituaries\",\"url\":\"https://news-site.example/obituaries/\"}", "");
        open(1);
        assertEquals(Arrays.asList("Sports", "Sports Video", "WeatherGlimpseViewHolder", "BannerViewHolder"), rows());
        // Neither a breaking strip nor a slider is shown for this section.
        assertEquals(View.GONE, feed().linear_top_breaking.getVisibility());
        assertEquals(View.GONE, slider().getVisibility());
    }

    @Test
    public void pullToRefreshAndForegroundReloadSection() throws Exception {
        // Same two-page breaking setup as sectionShowsFeedBreakingNewsAndSubsections.
        editSite("www/native/sections/news.json", "10:00:00 GMT\"}", "10:00:00 GMT\"},{\"uuid\":\"a1b2c3d4-0002\",\"title\":\"Budget passes\"}");
        open(0);
        editSite("www/native/sections/news.json", "\"title\":\"News\"", "\"title\":\"Morning News\"");
        // Reads SwipeRefreshLayout's private listener and calls onRefresh directly, the callback a
        // swipe gesture would fire.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed().swipeRefresh)).onRefresh();
        // Row 0 is the pinned block, so row 1 is the renamed News block.
        waitFor(() -> rows().get(1).equals("Morning News"));
        // the reload's rotation replaced the first: one page on in 45 s
        feed().pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // From page 0 one rotation after 45 s shows "2/2"; a second rotation still running would
        // have moved the pager on again.
        assertEquals("2/2", feed().tvIndicator.getText().toString());

        editSite("www/native/sections/news.json", "Morning News", "Evening News");
        // Stopping and starting again brings the app back to the foreground, which must reload the
        // section with the next edit.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> rows().get(1).equals("Evening News"));

        // back on Home, the section no longer hears the foreground
        int observing = observers(SharedLiveData.getInstance().getIsForeGround());
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> section() instanceof HomeFragment);
        // Exactly one observer fewer after returning to Home: the section's observer was removed
        // with its view.
        assertEquals(observing - 1, observers(SharedLiveData.getInstance().getIsForeGround()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
