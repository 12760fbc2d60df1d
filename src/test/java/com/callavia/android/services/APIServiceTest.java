/*
 * Tests of APIService's requests against the served test site, run through the loopj async HTTP
 * client. Reply records the status and body of whichever JSON callback fires, and reply and json
 * start a call with a fresh Reply and poll until a body arrives, so each call finishes before the
 * next line runs. loadConfiguration fetches the notification profile before the configuration
 * file, and many assertions then read the Configuration singleton those calls fill. Other helpers
 * reduce search results to short ids, find which weather zips received new LiveData, and reach the
 * app's shared preferences. Several tests edit site files and null a Configuration field first so
 * the wait proves a fresh load.
 */
package com.callavia.android.services;

import static com.callavia.android.TestSupport.editSite;
import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.callavia.android.TestSupport;
import com.callavia.android.models.Article;
import com.callavia.android.models.Section;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.SharedData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class APIServiceTest extends TestSupport {
    /**
     * The same singleton APIService writes into; tests read it and reset fields on it.
     */
    private final Configuration config = Configuration.getInstance();

    /**
     * Failure bodies are stored as String.valueOf, so even a null error body becomes "null" and
     * still ends the wait in reply.
     */
    static class Reply extends JsonHttpResponseHandler {
        int status;
        Object body;

        @Override
        public void onSuccess(int s, Header[] h, JSONObject r) { status = s; body = r; }

        @Override
        public void onSuccess(int s, Header[] h, JSONArray r) { status = s; body = r; }

        @Override
        public void onFailure(int s, Header[] h, Throwable t, JSONObject r) { status = s; body = String.valueOf(r); }

        @Override
        public void onFailure(int s, Header[] h, String r, Throwable t) { status = s; body = String.valueOf(r); }
    }

    /**
     * The consumer must start the request with the given handler; the poll on body then blocks
     * until one of the callbacks has run.
     */
    static Reply reply(Consumer<Reply> call) {
        Reply reply = new Reply();
        call.accept(reply);
        waitFor(() -> reply.body != null);
        return reply;
    }

    static JSONObject json(Consumer<Reply> call) {
        // The cast fails if the reply was an array or a failure string, so json is used only for
        // calls answering with an object.
        return (JSONObject) reply(call).body;
    }

    /** The profile, then the configuration, as TabActivity loads them. */
    static void loadConfiguration() {
        // The profile must be loaded before the configuration file, the order the activity uses.
        reply(APIService::getNotificationProfile);
        boolean[] done = {false};
        // The configuration file is handled as raw bytes, so a byte-level handler is used instead
        // of Reply.
        APIService.getConfigurationFile(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int s, Header[] h, byte[] b) { done[0] = true; }

            @Override
            public void onFailure(int s, Header[] h, byte[] b, Throwable t) { }
        });
        waitFor(() -> done[0]);
    }

    static List<String> ids(JSONObject search) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < search.getJSONArray("items").length(); i++)
            ids.add(search.getJSONArray("items").getJSONObject(i).getString("id").replace("a1b2c3d4-000", ""));
        return ids;
    }

    static SharedPreferences prefs() {
        // The app's own preferences file, so values written here are the ones APIService reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("callavia", Context.MODE_PRIVATE);
    }

    @Test
    public void screenEventReachesAnalytics() {
        AnalyticsCollector.sendScreenEvent("Search");
        // ShadowLog captures the analytics log lines, so the event is seen through its logged
        // screen_view entry.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("screen_view") && log.msg.contains("screen_name=Search")));
    }

    @Test
    public void profileConfigurationSectionsAndRecentlyPublished() throws Exception {
        loadConfiguration();
        // These topics and product ids come from the profile and configuration loaded just above.
        assertEquals(Arrays.asList("news", "news/local", "news/state", "sports"), config.forYouTopics);
        assertEquals(Arrays.asList("monthly_sub", "yearly_sub"), config.productIds);
        assertEquals("Top Stories", config.assetFeed.get(0).title);
        assertEquals("PROFILE_ID", json(APIService::getProfile).getString("id"));

        // getSectionView fills blockSections, whose first entry's URL is then fetched directly.
        reply(APIService::getSectionView);
        assertEquals("Local", config.blockSections.get(2).title);
        JSONObject news = json(r -> APIService.getSectionFile(config.blockSections.get(0).url, r));
        assertEquals("News Video", news.getJSONObject("asset_feed").getJSONArray("blocks").getJSONObject(1).getString("title"));

        // Nulled first so the wait below proves a fresh load rather than an earlier result.
        config.recentlyPublished = null;
        APIService.loadRecentlyPublished();
        waitFor(() -> config.recentlyPublished != null);
        assertEquals(4, config.recentlyPublished.size());
        // an hour later it loads again
        editSite("assets.json", "\"type\":\"article\"", "\"type\":\"story\"");
        config.recentlyPublished = null;
        // Advancing the main looper by an hour runs the scheduled reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitFor(() -> config.recentlyPublished != null);
        assertEquals(2, config.recentlyPublished.size());
    }

    @Test
    public void editorialArticleRelatedSearchAndForYou() throws Exception {
        assertEquals("Storm floods downtown streets", json(r -> APIService.getArticle("a1b2c3d4-0001", r)).getString("title"));
        Article article = new Gson().fromJson("{\"tags\":{\"keyword\":[\"storm\",\"city council\",\"tigers\"]}}", Article.class);
        // The three keywords match the assets with ids 1, 4 and 5.
        assertEquals(Arrays.asList("1", "4", "5"), ids(json(r -> APIService.getRelatedContent(article, r))));
        assertEquals(Arrays.asList("1", "3"), ids(json(r -> APIService.search("flood", r))));
        editSite("assets.json", "Tigers vs. Hawks", "Tigers & Hawks");
        // Searching for the edited title with an "&" in it still finds asset 5, so the ampersand
        // reaches the server as part of the query.
        assertEquals(Arrays.asList("5"), ids(json(r -> APIService.search("Tigers & Hawks", r))));
        assertEquals(Arrays.asList("5"), ids(json(r -> APIService.getForYouItem("sports", 1, 1, r))));
    }

    @Test
    public void notificationTopicsFollowTheTokenAndMarkTheProfile() {
        // The notification profile is loaded first so config.notification exists for the checks at
        // the end.
        reply(APIService::getNotificationProfile);
        reply(r -> APIService.registerADeviceToFirebase("svc-old", r));
        reply(r -> APIService.subscribeUnSubscribeTopics("subscribe", "svc-old", "breaking", r));
        reply(r -> APIService.subscribeUnSubscribeTopics("subscribe", "svc-old", "sports", r));
        reply(r -> APIService.subscribeUnSubscribeTopics("unsubscribe", "svc-old", "sports", r));
        // Topics subscribed under the old token must follow it to the new one.
        reply(r -> APIService.updateADeviceToFirebase("svc-old", "svc-new", r));
        // Listing under the new token updates the profile's topics: the first one stays subscribed
        // and the second, unsubscribed above, does not.
        assertEquals(200, reply(r -> APIService.getSubscribedTopics("list", "svc-new", r)).status);
        assertTrue(config.notification.topics.get(0).isChecked);
        assertFalse(config.notification.topics.get(1).isChecked);
    }

    /**
     * A zip counts as requested when its LiveData object differs by identity from the snapshot, so
     * a re-request of an existing zip counts too; the TreeSet sorts the zips for comparison.
     */
    private static Set<String> requested(Map<String, ? extends LiveData<?>> map, Map<String, ?> before) {
        Set<String> zips = new TreeSet<>();
        map.forEach((zip, data) -> {
            if (data != before.get(zip))
                zips.add(zip);
        });
        // Waits until each newly created LiveData has a value, so no request is still running when
        // the test ends.
        waitFor(() -> zips.stream().allMatch(zip -> map.get(zip).getValue() != null));
        return zips;
    }

    @Test
    public void weatherForecastsAndOneRequestPerZipAndKind() {
        APIService.getDailyWeather("60601");
        APIService.getHourlyWeather("33101");
        waitFor(() -> SharedData.sDailyWeatherMap.get("60601").getValue() != null
                && SharedData.sHourlyWeatherMap.get("33101").getValue() != null);
        assertEquals("Chicago", SharedData.sDailyWeatherMap.get("60601").getValue().get(0).city);
        assertEquals(10, SharedData.sDailyWeatherMap.get("60601").getValue().size());
        // The daily forecast has 10 entries and the hourly one 48.
        assertEquals(48, SharedData.sHourlyWeatherMap.get("33101").getValue().size());

        config.weather_bug = false;
        // With weather_bug off, a block without its own zip, such as the glimpse block, uses this
        // default zip.
        config.defaultZipCode = "10001";
        Section section = new Gson().fromJson("{\"assetFeedElement\":{\"asset_feed\":{\"blocks\":[{\"style\":\"weather_week\",\"zip_code\":\"60601\"},"
                + "{\"style\":\"weather_glimpse\"},{\"style\":\"weather_hourly\",\"zip_code\":\"33101\"},{\"style\":\"headlines\",\"zip_code\":\"60601\"}]}}}", Section.class);
        // Snapshots both maps so requested can tell new LiveData from entries that existed before
        // the load.
        Map<String, Object> daily = new HashMap<>(SharedData.sDailyWeatherMap), hourly = new HashMap<>(SharedData.sHourlyWeatherMap);
        APIService.loadWeatherIfNeeded(section);
        assertEquals(new TreeSet<>(Arrays.asList("10001", "33101", "60601")), requested(SharedData.sDailyWeatherMap, daily));
        // Daily data is requested for all three zips and hourly only for 10001 and 33101; 60601
        // and 33101 already had data from above, yet get new LiveData.
        assertEquals(new TreeSet<>(Arrays.asList("10001", "33101")), requested(SharedData.sHourlyWeatherMap, hourly));

        // the stored zip wins over every block's own
        prefs().edit().putString("zipcode", "33101").commit();
        daily = new HashMap<>(SharedData.sDailyWeatherMap);
        APIService.loadWeatherIfNeeded(section);
        assertEquals(new TreeSet<>(Arrays.asList("33101")), requested(SharedData.sDailyWeatherMap, daily));
        // The block's zip_code field is rewritten in place to the stored zip.
        assertEquals("33101", section.assetFeedElement.asset_feed.blocks.get(0).zip_code);
    }

    @Test
    public void usersCreateAuthenticateAndChange() throws Exception {
        // nanoTime makes the email unique per run, so createUser does not meet an existing
        // account.
        String email = "ann" + System.nanoTime() + "@example.com";
        String id = json(r -> APIService.createUser(email, "pw1", r)).getString("id");
        assertEquals(id, json(r -> APIService.authenticateUser(email, "pw1", r)).getString("id"));
        reply(r -> APIService.changeScreenName(email, "Annie", r));
        assertEquals("Annie", json(r -> APIService.verifyUser(id, r)).getString("screen_name"));
        reply(r -> APIService.changePassword(email, "pw2", r));
        // After the change the old password is refused with 401.
        assertEquals(401, reply(r -> APIService.authenticateUser(email, "pw1", r)).status);
        assertEquals(id, json(r -> APIService.authenticateUser(email, "pw2", r)).getString("id"));
    }

    @Test
    public void accessRulesEntitlementsAndUnpaidPurchase() throws Exception {
        assertEquals("metered", json(APIService::getRules).getJSONArray("rules").getJSONObject(0).getString("id"));
        // Access is set to true first so the false below proves the entitlements call reset it.
        AccessControl.setUserAccess(new JSONObject("{\"has_access\":true}"));
        reply(APIService::getUserEntitlements);
        assertFalse(AccessControl.hasAccess());
        // The purchase validates with status "unpaid".
        assertEquals("unpaid", json(r -> APIService.validatePurchase("monthly_sub", "purchase-token", r)).getString("status"));
    }

    @Test
    public void eEditionPublicationsAndEditions() {
        reply(APIService::getListPublications);
        assertEquals("Weekend", config.publicationList.get(1).title);
        reply(r -> APIService.getListEditions("p1", r));
        // Editions are loaded for publication "p1"; the second of its two editions is checked.
        assertEquals(2, config.editionList.size());
        assertEquals("Daily, Dec 14", config.editionList.get(1).title);
    }

    @Test
    public void videoMarkerComesBackForContinueWatching() throws Exception {
        // Stores the user id so the configuration load below asks for this viewer's markers.
        prefs().edit().putString("user_id", "viewer1").commit();
        reply(r -> APIService.setVideoMarker("viewer1", "a1b2c3d4-0003", 42, r));
        // Turning the video block into a continue_watching block makes the configuration load
        // fetch recent markers.
        editSite("www/native/index.json", "\"style\":\"video\"", "\"style\":\"continue_watching\"");
        // Nulled first so the wait proves the markers came from this load.
        config.recentMarkersResponse = null;
        loadConfiguration();
        waitFor(() -> config.recentMarkersResponse != null);
        assertEquals("a1b2c3d4-0003", config.recentMarkersResponse.markers.get(0).asset_id);
        assertEquals(42, config.recentMarkersResponse.markers.get(0).seconds);
    }

    @Test
    public void missingOptionalPartsKeepEarlierSettings() throws Exception {
        loadConfiguration();
        reply(APIService::getSectionView);
        // Keeps the objects from the first load so assertSame can prove the second load left them
        // in place.
        Object experiments = config.siteExpModel, banner = config.alertBanner, paywall = config.paywall, sections = config.blockSections;
        // Renaming these keys removes the optional parts from the next load's input.
        editSite("profile.json", "\"site_experiments\"", "\"experiments\"");
        editSite("www/native/index.json", "\"alert_banner\"", "\"banner\"");
        editSite("www/native/index.json", "\"paywall\"", "\"paid\"");
        editSite("www/native/sections/index.json", "\"asset_feed\"", "\"feed\"");
        // Both lists are cleared, so the counts below prove they were filled again.
        config.forYouTopics.clear();
        config.assetFeed.clear();

        loadConfiguration();
        assertSame(experiments, config.siteExpModel);
        // The profile's topics load again even though its experiments key is gone.
        assertEquals(4, config.forYouTopics.size());
        assertSame(banner, config.alertBanner);
        assertSame(paywall, config.paywall);
        assertEquals("Top Stories", config.assetFeed.get(0).title);
        // The section view without asset_feed still answers 200, and blockSections stays the same
        // object.
        assertEquals(200, reply(APIService::getSectionView).status);
        assertSame(sections, config.blockSections);
    }
}
