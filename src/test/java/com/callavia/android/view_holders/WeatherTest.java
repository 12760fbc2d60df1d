/*
 * Robolectric tests for the weather rows of the home feed. They cover the glimpse card's location,
 * day switch, time-ago text, story click and inline video, the zip code it picks, and the week and
 * hourly lists. Most tests first edit the served data with editSite. They then start the tab
 * activity and wait until the wanted view holder is attached to the feed's RecyclerView and shows
 * text. Holders are found by walking from the activity to the home fragment in the container, then
 * to the feed fragment, then to its attached rows, so the lookup gives null until that whole chain
 * exists.
 */
package com.callavia.android.view_holders;

import static com.callavia.android.TestSupport.editSite;
import static com.callavia.android.TestSupport.observers;
import static com.callavia.android.TestSupport.released;
import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.components.FeedComponent;
import com.callavia.android.fragments.HomeTest;
import com.callavia.android.models.Card;
import com.callavia.android.models.DailyWeather;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.SharedData;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.TimeZone;

public class WeatherTest extends TestSupport {
    /**
     * Returns the first attached holder of the given type. It returns null if the home fragment,
     * the feed fragment, its RecyclerView or a matching row is missing. Rows scrolled off screen
     * are not children of the RecyclerView, so they are not found.
     */
    public static <T> T row(TabActivity activity, Class<T> type) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The feed is a child fragment of the home fragment, so it is looked up in the child
        // fragment manager.
        FeedComponent feed = home == null ? null : (FeedComponent) home.getChildFragmentManager().findFragmentById(R.id.feed_component);
        RecyclerView list = feed == null ? null : feed.recyclerView;
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (type.isInstance(list.getChildViewHolder(list.getChildAt(i))))
                return type.cast(list.getChildViewHolder(list.getChildAt(i)));
        return null;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Gives the moment minutesAgo before now with English day and month names in GMT, whatever the
     * default locale. For example, 90 lands 5,400,000 ms back.
     */
    private static String pubDate(long minutesAgo) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /**
     * Waiting for both the location and a non-empty date ensures the weather data has arrived
     * before the caller asserts.
     */
    private static WeatherGlimpseViewHolder glimpse(String location) {
        TabActivity activity = HomeTest.startApp();
        WeatherGlimpseViewHolder glimpse = row(activity, WeatherGlimpseViewHolder.class);
        waitFor(() -> location.equals(text(glimpse, R.id.tv_location)) && !text(glimpse, R.id.tv_date).isEmpty());
        return glimpse;
    }

    @Test
    public void glimpseShowsSiteZipForecastSwitchesDayAndOpensStory() throws Exception {
        // Replaces the story's fixed publication time in the served index with one 90 minutes
        // back, which the time-ago checks rely on.
        editSite("www/native/index.json", "Tue, 15 Dec 2026 09:00:00 GMT", pubDate(90));
        WeatherGlimpseViewHolder glimpse = glimpse("New York, NY");
        // The expected high and low figures come from the same shared map for 10001, so they match
        // whatever the server sent.
        List<DailyWeather> daily = SharedData.sDailyWeatherMap.get("10001").getValue();

        // Tomorrow uses index 1 of the daily list and now plus 86,400,000 ms for its date; Today
        // switches back to index 0.
        glimpse.itemView.findViewById(R.id.tv_tomorrow).performClick();
        assertEquals("Tomorrow", text(glimpse, R.id.tv_date_label));
        assertEquals(new SimpleDateFormat("EEE, MMMM d", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L)), text(glimpse, R.id.tv_date));
        assertEquals(String.format(Locale.getDefault(), "H:%d L:%d", daily.get(1).high_temp, daily.get(1).low_temp), text(glimpse, R.id.tv_high_low_temp));
        glimpse.itemView.findViewById(R.id.tv_today).performClick();
        assertEquals("Today", text(glimpse, R.id.tv_date_label));
        assertEquals(String.format(Locale.getDefault(), "H:%d L:%d", daily.get(0).high_temp, daily.get(0).low_temp), text(glimpse, R.id.tv_high_low_temp));

        // Time ago truncates to whole units and keeps the plural. 90 minutes gives "1 hours ago",
        // and 2000 minutes (about 33 hours) gives "1 days ago".
        assertEquals("1 hours ago", text(glimpse, R.id.tv_time_ago));
        Card story = new Card();
        story.pubDate = pubDate(2000);
        assertEquals("1 days ago", glimpse.getTimeAgoText(glimpse.itemView.getContext(), story));
        Locale savedLocale = Locale.getDefault();
        // Under a German default locale, the English pubDate must still give the same text. The
        // old locale is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1 days ago", glimpse.getTimeAgoText(glimpse.itemView.getContext(), story));
        } finally {
            Locale.setDefault(savedLocale);
        }

        // The thumbnail opens the edited story; the started activity is read from the
        // application's shadow.
        glimpse.itemView.findViewById(R.id.iv_thumbnail).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a1b2c3d4-0002", opened.getStringExtra("articleID"));
    }

    @Test
    public void storedZipWinsOverBlockZip() throws Exception {
        // An empty zip in the weather_glimpse block becomes 33101, so the first start shows Miami.
        editSite("www/native/index.json", "\"weather_glimpse\",\"zip_code\":\"\"", "\"weather_glimpse\",\"zip_code\":\"33101\"");
        glimpse("Miami, FL");
        // commit writes the stored zip synchronously before the second start, which must then
        // prefer 60601 over the block's 33101.
        RuntimeEnvironment.getApplication().getSharedPreferences("callavia", Context.MODE_PRIVATE).edit().putString("zipcode", "60601").commit();
        glimpse("Chicago, IL");
    }

    @Test
    public void videoStoryPlaysInline() throws Exception {
        editSite("www/native/index.json", "approves budget\",\"type\":\"article\"", "approves budget\",\"type\":\"video\"");
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        waitFor(() -> row(controller.get(), WeatherGlimpseViewHolder.class) != null);
        WeatherGlimpseViewHolder glimpse = row(controller.get(), WeatherGlimpseViewHolder.class);
        StyledPlayerView video = glimpse.itemView.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The thumbnail becomes INVISIBLE, not GONE, while the video shows.
        assertEquals(View.INVISIBLE, glimpse.itemView.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals("https://news-site.example/media/a2.mp3", video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        glimpse.itemView.findViewById(R.id.v_hidden_play).performClick();
        assertTrue(video.getPlayer().getPlayWhenReady());
        // Announcing another asset as playing must pause this player.
        SharedData.sAssetPlaying.setValue("a1b2c3d4-0003");
        assertFalse(video.getPlayer().getPlayWhenReady());

        // bound again on resume: the earlier player goes, and the card observes as much as before
        AtomicBoolean dropped = released((ExoPlayer) video.getPlayer());
        // Observers of the playing asset and of both weather entries for 10001 are summed before
        // the rebind. An equal sum afterwards means the rebind removed as many observers as it
        // added.
        int observed = observers(SharedData.sAssetPlaying) + observers(SharedData.sDailyWeatherMap.get("10001")) + observers(SharedData.sHourlyWeatherMap.get("10001"));
        controller.pause().resume();
        waitFor(dropped::get);
        assertEquals(observed, observers(SharedData.sAssetPlaying) + observers(SharedData.sDailyWeatherMap.get("10001")) + observers(SharedData.sHourlyWeatherMap.get("10001")));
    }

    @Test
    public void weekAndHourlyListForecastsAndRefreshOnResume() throws Exception {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        // While a holder is absent, rows() gives an empty layout, so the count reads 0 instead of
        // failing until 10 week rows and 48 hourly rows appear.
        waitFor(() -> rows(controller, WeatherWeekViewHolder.class).getChildCount() == 10
                && rows(controller, WeatherHourlyViewHolder.class).getChildCount() == 48);
        // The first week row begins with today's date in the default locale.
        assertTrue(row(controller, WeatherWeekViewHolder.class, 0).startsWith(new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(new Date())));

        // Every condition in the served forecast becomes Hail, so any row built from fresh data
        // must say Hail.
        editSite("weather.json", "[\"Snow\",\"Cloudy\",\"Sunny\"]", "[\"Hail\",\"Hail\",\"Hail\"]");
        APIService.getDailyWeather("60601");
        waitFor(() -> SharedData.sDailyWeatherMap.get("60601").getValue() != null);
        // Fresh data alone must not change the shown rows. Only the resume below rebuilds them,
        // after which the last row, index 9, shows Hail.
        assertFalse(row(controller, WeatherWeekViewHolder.class, 0).contains("Hail"));
        controller.pause().resume();
        waitFor(() -> row(controller, WeatherWeekViewHolder.class, 9).contains("Hail"));
    }

    /**
     * Falls back to a new empty LinearLayout while the holder is absent, so callers can poll child
     * counts without a null check.
     */
    private static LinearLayout rows(ActivityController<TabActivity> controller, Class<? extends RecyclerView.ViewHolder> type) {
        RecyclerView.ViewHolder holder = row(controller.get(), type);
        return holder == null ? new LinearLayout(controller.get()) : holder.itemView.findViewById(R.id.weatherRows);
    }

    private static String row(ActivityController<TabActivity> controller, Class<? extends RecyclerView.ViewHolder> type, int i) {
        // The i-th child of the rows layout must be a TextView.
        return ((TextView) rows(controller, type).getChildAt(i)).getText().toString();
    }
}
