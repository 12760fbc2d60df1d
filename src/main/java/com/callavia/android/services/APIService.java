/*
 * Issues the app's HTTP requests to the news site's feed files and web-service endpoints, building
 * each one on a fresh client from getClient. Most methods pass the library's callbacks straight to
 * the caller's handler. Several first parse the reply with Gson and store it in the Configuration
 * singleton or in SharedData's weather maps, so screens read shared state rather than the raw
 * response. getNotificationProfile fills siteExpModel, which getConfigurationFile and
 * getSectionView read to pick their endpoint, and getConfigurationFile in turn starts the weather
 * and continue-watching fetches. loadRecentlyPublished reschedules itself hourly on the main
 * looper.
 */
package com.callavia.android.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.AlertBanner;
import com.callavia.android.models.Article;
import com.callavia.android.models.AssetFeedElement;
import com.callavia.android.models.Block;
import com.callavia.android.models.BlockSections;
import com.callavia.android.models.Customization;
import com.callavia.android.models.DailyWeather;
import com.callavia.android.models.Edition;
import com.callavia.android.models.HourlyWeather;
import com.callavia.android.models.MoreLinksElement;
import com.callavia.android.models.Navigation;
import com.callavia.android.models.Notification;
import com.callavia.android.models.PaywallSetup;
import com.callavia.android.models.PinnedContentElement;
import com.callavia.android.models.Publication;
import com.callavia.android.models.RecentMarkersResponse;
import com.callavia.android.models.ResponseForBanner;
import com.callavia.android.models.Search;
import com.callavia.android.models.Section;
import com.callavia.android.models.SetupElement;
import com.callavia.android.models.SiteExpModel;
import com.callavia.android.models.TopicsElement;
import com.callavia.android.models.WeatherElement;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.SharedData;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is class to handle all api call which we are using in whole application
 */
public class APIService {

    /**
     * Requests the user's recent video markers when the asset feed holds a continue_watching
     * block. The break keeps it to one request however many such blocks appear, and a section
     * without a feed returns at once.
     */
    private static void loadContinueWatching(Section section) {
        if (section.assetFeedElement.asset_feed == null)
            return;

        for (Block block : section.assetFeedElement.asset_feed.blocks) {
            if (block.style != null && block.style.equals("continue_watching")) {
                APIService.getRecentMarkers(Prefs.getUserId());
                break;

            }
        }
    }

    /**
     * Starts the weather fetches a section needs; results land in SharedData's LiveData maps
     * rather than being returned. With the weather_bug flag on, the saved zip code's hourly
     * forecast is requested first, whatever the section holds. A null section skips the block
     * scan.
     */
    public static void loadWeatherIfNeeded(Section section) {
        if (Configuration.getInstance().weather_bug)
            APIService.getHourlyWeather(Prefs.getZipcode());


        if (section != null && section.assetFeedElement.asset_feed != null) {

            // Sets collapse repeated zip codes: three weather_hourly blocks on the same code give
            // one daily and one hourly request, not three of each.
            Set<String> dailyCodes = new HashSet<>();
            Set<String> hourlyCodes = new HashSet<>();

            for (Block block : section.assetFeedElement.asset_feed.blocks) {

                // Each block's zip code is settled before its style is checked. An empty one takes
                // the configured default, and a non-empty saved zip code then overrides both, so
                // once the user has saved a code every block in the feed ends up on it.
                if (block.zip_code == null || block.zip_code.isEmpty())
                    block.zip_code = Configuration.getInstance().defaultZipCode;

                if (!Prefs.getZipcode().isEmpty())
                    block.zip_code = Prefs.getZipcode();

                // weather_week needs only daily data, while weather_hourly and weather_glimpse
                // need both daily and hourly data.
                if (block.style != null && (block.style.equals("weather_week") || block.style.equals("weather_hourly") || block.style.equals("weather_glimpse")))
                    dailyCodes.add(block.zip_code);

                if (block.style != null && (block.style.equals("weather_hourly") || block.style.equals("weather_glimpse")))
                    hourlyCodes.add(block.zip_code);
            }

            // Requests go out only after the scan, so each distinct code is fetched once per kind.
            // With weather_bug on, the saved code's hourly forecast can still be requested twice,
            // once above and once here.
            for (String code : dailyCodes) {
                APIService.getDailyWeather(code);
            }

            for (String code : hourlyCodes) {
                APIService.getHourlyWeather(code);
            }
        }

    }

    /**
     * Set connection
     *
     * @return connection object
     */
    private static AsyncHttpClient getClient() {
        // A new client is built for every request, so the version header and user agent are set
        // each time and no client state carries over between calls.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-Callavia-Now-API-Version", "3.0");
        // The http.agent system property holds the platform's default user agent string.
        client.setUserAgent(System.getProperty("http.agent"));
        return client;
    }

    /**
     * This will return the asset feed file
     */
    public static void getConfigurationFile(AsyncHttpResponseHandler responseHandler) {
        // The path segment comes from siteExpModel, which getNotificationProfile fills from the
        // profile's site_experiments entry. The profile call has to complete first for this choice
        // to follow the server's setting.
        String finalURL = "https://news-site.example/" +
                (Configuration.getInstance().siteExpModel.useNativeEndpoint() ? "native" : "nowapp") +
                "/index.json";
        // On success the whole index is parsed into Configuration, and the caller is then
        // signalled with null headers and a null body, so callers read the results from
        // Configuration instead of from the response.
        getClient().get(finalURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                // The same JSON text is deserialized once per wrapper type. Gson ignores fields a
                // class does not declare, so each wrapper keeps only the parts it maps, and one
                // document feeds banners, setup, feed, topics, links, pinned content and weather.
                Gson gson = new GsonBuilder().create();
                ResponseForBanner responseForBanner = gson.fromJson(String.valueOf(response), ResponseForBanner.class);
                SetupElement setupElement = gson.fromJson(String.valueOf(response), SetupElement.class);
                AssetFeedElement assetFeedElement = gson.fromJson(String.valueOf(response), AssetFeedElement.class);
                TopicsElement topicsElement = gson.fromJson(String.valueOf(response), TopicsElement.class);
                MoreLinksElement moreLinksElement = gson.fromJson(String.valueOf(response), MoreLinksElement.class);
                PinnedContentElement pinnedContentElement = gson.fromJson(String.valueOf(response), PinnedContentElement.class);
                WeatherElement weatherElement = gson.fromJson(String.valueOf(response), WeatherElement.class);

                Configuration configuration = Configuration.getInstance();

                // setConfiguration runs before the other fields are assigned, and the fallback zip
                // code is stored before loadWeatherIfNeeded reads it further down.
                configuration.setConfiguration(setupElement.setup);
                configuration.responseForBanner = responseForBanner;

                // paywall and alert_banner are optional. isNull is true both for an absent key and
                // for JSON null, and in either case the earlier value stays in place. A value that
                // is not an object throws from getJSONObject and is only logged, after which the
                // rest of the index is still applied; a throw on paywall also skips alert_banner.
                try {
                    if (!response.isNull("paywall"))
                        configuration.paywall = gson.fromJson(String.valueOf(response.getJSONObject("paywall")), PaywallSetup.class);

                    if (!response.isNull("alert_banner"))
                        configuration.alertBanner = gson.fromJson(String.valueOf(response.getJSONObject("alert_banner")), AlertBanner.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // defaultZipCode is the fallback that loadWeatherIfNeeded gives to blocks without
                // a zip code of their own.
                configuration.defaultZipCode = weatherElement.weather.zipcode;

                Section section = new Section();
                section.assetFeedElement = assetFeedElement;

                // The feed and pinned lists are cleared and refilled in place rather than
                // replaced, so holders of these list objects see the new contents. Pinned content
                // stays empty when the index has none.
                configuration.assetFeed.clear();
                configuration.assetFeed.addAll(assetFeedElement.asset_feed.blocks);

                configuration.topics = topicsElement.topics;
                configuration.moreLinks = moreLinksElement.more_links;

                configuration.pinned_content.clear();

                if (pinnedContentElement.pinned_content != null) {
                    configuration.pinned_content.addAll(pinnedContentElement.pinned_content.blocks);
                }
                // Both follow-up fetches use the freshly parsed section and run asynchronously;
                // the caller's onSuccess below fires without waiting for them.
                loadContinueWatching(section);

                loadWeatherIfNeeded(section);
                responseHandler.onSuccess(statusCode, null, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The caller receives the throwable with a null body; the parsed error object is
                // not passed on.
                responseHandler.onFailure(statusCode, headers, null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("error", responseString);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * This will return the section index file
     */
    public static void getSectionView(JsonHttpResponseHandler responseHandler) {
        // Uses the same native or nowapp choice as getConfigurationFile, so siteExpModel has to be
        // loaded before this call as well.
        String finalURL = "https://news-site.example/" +
                (Configuration.getInstance().siteExpModel.useNativeEndpoint() ? "native" : "nowapp") +
                "/sections/index.json";
        getClient().get(finalURL, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Configuration configuration = Configuration.getInstance();

                try {

                    // Only asset_feed.blocks is kept, as a list of BlockSections. A missing key
                    // throws JSONException, which is logged and leaves blockSections as it was;
                    // the caller still gets onSuccess with the full response either way.
                    JSONObject object = response.getJSONObject("asset_feed");
                    JSONArray array = object.getJSONArray("blocks");

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<BlockSections>>() {
                    }.getType();
                    configuration.blockSections = gson.fromJson(String.valueOf(array), type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("error", "section");
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("error", "section");
                responseHandler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * This will return the Article
     */
    public static void getArticle(String articleID, JsonHttpResponseHandler responseHandler) {

        // Fetches one editorial asset by its ID, which is placed into the query as given, and
        // passes both callbacks through unchanged; nothing is stored here.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/editorial/get?id=" + articleID + "&app_content=true";
        // log the address without the credentials
        Log.i("URL-->", url.substring(url.indexOf('@') + 1));
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Builds a keyword search from the article's tags and asks for a limit of five articles or
     * videos. The response goes to the caller unchanged.
     */
    public static void getRelatedContent(Article article, JsonHttpResponseHandler responseHandler) {
        // base url + tncms/webservice/v1/editorial/search
        StringBuilder keyword = new StringBuilder();
        for (String s : article.tags.keyword) {
            // Keywords containing a space are dropped, and the rest are joined with an encoded
            // comma, %2C.
            if (!s.contains(" ")) {
                keyword.append(s).append("%2C");
            }
        }
        String key = keyword.toString();
        // Strips the trailing separator. Tags fire, city hall and storm build fire%2Cstorm%2C, and
        // cutting at the last percent sign leaves fire%2Cstorm. With no usable tag the key stays
        // empty.
        if (key.endsWith("%2C")) key = key.substring(0, key.lastIndexOf("%"));
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/editorial/search?l=5&k=" + key + "&t=article%2Cvideo";
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }


    /**
     * This will return the section file
     */
    public static void getSectionFile(String fullUrl, JsonHttpResponseHandler responseHandler) {
        // Takes a complete URL from the caller, so it serves any section file; the response is
        // passed through untouched.
        getClient().get(fullUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);


            }
        });
    }

    /**
     * This will search articles and videos
     */
    public static void search(
            String searchString, JsonHttpResponseHandler responseHandler) {

        // Asks for up to 25 articles or videos; the search term is added separately below.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix()  + "tncms/webservice/v1/editorial/search?l=25&t=article%2Cvideo";
        // The term goes as a parameter, so that the client encodes it.
        RequestParams requestParams = new RequestParams();
        requestParams.put("q", searchString);
        getClient().get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * This will return notification profile
     */
    public static void getNotificationProfile(JsonHttpResponseHandler responseHandler) {

        // Loads the app profile, whose parsed parts drive notifications, navigation,
        // customization, the endpoint choice, the For You topics and the purchasable products.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/profile/?id=PROFILE_ID";
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Gson gson = new Gson();
                Configuration configuration = Configuration.getInstance();
                Log.d("response", response.toString());
                // notification and navigation sit in the outer try, so a failure there skips
                // everything after it. customization and site_experiments each have their own try,
                // so a bad value in one of them still lets the later parts load.
                try {
                    configuration.notification = gson.fromJson(String.valueOf(response.get("notification")), Notification.class);
                    configuration.navigation = gson.fromJson(String.valueOf(response.get("navigation")), Navigation.class);
                    try {
                        configuration.customization = gson.fromJson(String.valueOf(response.get("customization")), Customization.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        configuration.siteExpModel = gson.fromJson(String.valueOf(response.get("site_experiments")), SiteExpModel.class);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // personalization.section and platforms.android.product_ids must both be
                    // present. The lookups come before the clears, so if either is missing the two
                    // lists below keep their previous contents.
                    JSONObject personalizationJsonObject = response.getJSONObject("personalization");

                    JSONObject sectionJsonObject = personalizationJsonObject.getJSONObject("section");

                    JSONObject platformsJsonObject = response.getJSONObject("platforms");

                    JSONArray productIdsJsonArray = platformsJsonObject.getJSONObject("android").getJSONArray("product_ids");

                    // Clearing first keeps repeated profile loads from duplicating entries; an
                    // error part-way through filling leaves the lists partly filled.
                    configuration.forYouTopics.clear();
                    configuration.productIds.clear();

                    Iterator<String> keys = sectionJsonObject.keys();

                    // Each parent key is added, followed by one parent/child entry per child, so
                    // news with children local and state yields news, news/local and news/state.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        configuration.forYouTopics.add(key);
                        JSONArray children = sectionJsonObject.getJSONArray(key);

                        for (int i = 0; i < children.length(); i++) {
                            configuration.forYouTopics.add(String.format(Locale.getDefault(), "%s/%s", key, children.getString(i)));
                        }
                    }


                    for (int i = 0; i < productIdsJsonArray.length(); i++) {
                        configuration.productIds.add(productIdsJsonArray.getString(i));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The caller is told of success whether or not the parsing above completed.
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("error", "profile");

                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * This will register a device to Firebase
     */
    public static void registerADeviceToFirebase(String token, JsonHttpResponseHandler responseHandler) {
        // Registers the push token for the profile; the token is appended to the query as given.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/notification?action=register&token=" + token + "&profile=PROFILE_ID";
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The caller's callback runs first, and only then is the outcome reported to both
                // analytics services, with the profile ID as the event value.
                responseHandler.onSuccess(statusCode, headers, response);

                AnalyticsCollector.sendGoogleEvent("appman_push", "success", Configuration.getInstance().profileId);
                Bundle bundle = new Bundle();
                bundle.putString("appman_status", "success");
                bundle.putString("appman_value", Configuration.getInstance().profileId);
                AnalyticsCollector.sendFirebaseEvent("appman_push", bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);

                AnalyticsCollector.sendGoogleEvent("appman_push", "failure", Configuration.getInstance().profileId);
                Bundle bundle = new Bundle();
                bundle.putString("appman_status", "failure");
                bundle.putString("appman_value", Configuration.getInstance().profileId);
                AnalyticsCollector.sendFirebaseEvent("appman_push", bundle);

            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * This will update a device to Firebase
     */
    public static void updateADeviceToFirebase(String oldToken, String newToken, JsonHttpResponseHandler responseHandler) {
        // Swaps the registered token in a single token_refresh request that carries both the old
        // and the new token.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/notification?action=token_refresh&old_token=" + oldToken + "&new_token=" + newToken + "&profile=PROFILE_ID";
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * This will subscribe or unsubscribe the topic
     */
    public static void subscribeUnSubscribeTopics(String action, String token, String topicId, JsonHttpResponseHandler responseHandler) {
        // action is sent as given, so the same request serves subscribing and unsubscribing;
        // topicId picks the topic.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/notification?action=" + action + "&token=" + token + "&profile=PROFILE_ID&topic=" + topicId;
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("response", response.toString());
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * This will return list of subscribed topics
     */
    public static void getSubscribedTopics(String action, String token, JsonHttpResponseHandler responseHandler) {
        // The current time in milliseconds is appended as timestamp, which makes every request URL
        // distinct.
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/notification?action=" + action + "&token=" + token + "&profile=PROFILE_ID&timestamp=" + System.currentTimeMillis();
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Configuration configuration = Configuration.getInstance();

                try {
                    JSONArray jsonArray = (JSONArray) response.get("topics");

                    // Marks each locally known topic whose id matches a returned id, ignoring
                    // case; the nested loops cost the number of known topics times the number of
                    // returned entries. Flags are only set to true here, so a topic absent from
                    // the reply keeps whatever flag it had.
                    if (configuration.notification.topics != null) {
                        for (int i = 0; i < configuration.notification.topics.size(); i++) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = (JSONObject) jsonArray.get(j);

                                String key = object.get("id").toString();

                                if (key.equalsIgnoreCase(configuration.notification.topics.get(i).id)) {
                                    configuration.notification.topics.get(i).isChecked = true;
                                }
                            }
                        }
                    }
                    // Reached only when the topics array parses; on a JSONException the caller
                    // hears of the failure.
                    responseHandler.onSuccess(statusCode, headers, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseHandler.onFailure(statusCode, headers, e, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * A fresh MutableLiveData is mapped to the zip code before the request, replacing any earlier
     * one. Observers must take the entry from the map after this call to receive the result.
     */
    public static void getDailyWeather(String zipcode) {
        SharedData.sDailyWeatherMap.put(zipcode, new MutableLiveData<>());


        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +"tncms/webservice/v1/weather/forecast?vendor=noaa&type=daily&period=10&zipcode=" + zipcode;

        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Gson gson = new Gson();

                ArrayList<DailyWeather> weatherList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<DailyWeather>>() {
                }.getType());

                // The entry is looked up when the response arrives, so if another call for the
                // same code has replaced it in the meantime, this result goes to the newer
                // LiveData. postValue accepts calls from any thread and delivers the value on the
                // main thread.
                SharedData.sDailyWeatherMap.get(zipcode).postValue(weatherList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // A failure is only logged, and the LiveData is left without a value.
                throwable.printStackTrace();
            }
        });


    }

    /**
     * Follows the same flow as getDailyWeather, using the hourly map; unlike the daily request, no
     * vendor parameter is sent.
     */
    public static void getHourlyWeather(String zipcode) {
        SharedData.sHourlyWeatherMap.put(zipcode, new MutableLiveData<>());

        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +"tncms/webservice/v1/weather/forecast?type=hourly&period=48&zipcode=" + zipcode;

        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Gson gson = new Gson();

                ArrayList<HourlyWeather> weatherList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<HourlyWeather>>() {
                }.getType());

                SharedData.sHourlyWeatherMap.get(zipcode).postValue(weatherList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                throwable.printStackTrace();
            }
        });
    }

    /**
     * Posts the user name and password as form parameters and hands the caller's handler straight
     * to the client, so the caller parses the reply itself; nothing is stored here.
     */
    public static void authenticateUser(String userName, String password, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix()  + "tncms/webservice/v1/user/authenticate";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userName);
        requestParams.put("password", password);
        getClient().post(url, requestParams, responseHandler);
    }

    /**
     * Looks up a user by name with a GET; like the other user calls, it stores nothing.
     */
    public static void verifyUser(String userName, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/user/get";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userName);
        getClient().get(url, requestParams, responseHandler);
    }

    /**
     * Posts the new screen name for the given user, with the same pass-through handling as
     * authenticateUser.
     */
    public static void changeScreenName(String userName, String screenName, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/user/change_screen_name";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userName);
        requestParams.put("screen_name", screenName);
        getClient().post(url, requestParams, responseHandler);

    }

    /**
     * Posts the user name together with the new password, with the same pass-through handling as
     * authenticateUser.
     */
    public static void changePassword(String userName, String password, JsonHttpResponseHandler responseHandler) {
        String url ="https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/user/change_password";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userName);
        requestParams.put("password", password);
        getClient().post(url, requestParams, responseHandler);
    }

    /**
     * Account creation is keyed on email rather than on a user name.
     */
    public static void createUser(String email, String password, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/user/create";
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", email);
        requestParams.put("password", password);

        getClient().post(url, requestParams, responseHandler);
    }

    /**
     * Unlike getNotificationProfile, this passes the profile to the caller without parsing it into
     * Configuration.
     */
    public static void getProfile(JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/profile";
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", "PROFILE_ID");

        getClient().get(url, requestParams, responseHandler);
    }

    /**
     * Posts a Google Play purchase token for verification, tagged with the profile, the product
     * and the saved user name sent as user_email.
     */
    public static void validatePurchase(String productId, String token, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/app/purchase";
        RequestParams requestParams = new RequestParams();
        requestParams.put("action", "verify");
        requestParams.put("profile_id", "PROFILE_ID");
        requestParams.put("platform", "google");
        requestParams.put("payload", token);
        requestParams.put("product_id", productId);
        requestParams.put("user_email", Prefs.getUserName());

        getClient().post(url, requestParams, responseHandler);
    }

    /**
     * Requests the access rules of type app and leaves it to the caller to interpret them.
     */
    public static void getRules(JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/access/rules";
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "app");

        getClient().get(url, requestParams, responseHandler);
    }

    /**
     * Fetches the entitlements for the saved user ID and hands the response to AccessControl
     * before the caller sees it, so access checks made from the caller's callback already use the
     * new data.
     */
    public static void getUserEntitlements(JsonHttpResponseHandler responseHandler) {
        String url ="https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/access/user";
        RequestParams requestParams = new RequestParams();
        requestParams.put("logged_in_user", Prefs.getUserId());

        getClient().get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AccessControl.setUserAccess(response);
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * c[] names the section, and limit and offSet are sent unchanged as l and o.
     */
    public static void getForYouItem(String section, int offSet, int limit, JsonHttpResponseHandler responseHandler) {
        //base_url + tncms/webservice/v1/editorial/search/
        String url =  "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/editorial/search/";
        RequestParams requestParams = new RequestParams();
        requestParams.put("c[]", section);
        requestParams.put("l", limit);
        requestParams.put("o", offSet);
        getClient().get(url, requestParams, responseHandler);
    }


    /**
     * Stores the publication list in Configuration before forwarding the raw array, so the
     * caller's onSuccess can already read configuration.publicationList.
     */
    public static void getListPublications(JsonHttpResponseHandler responseHandler) {
        String url ="https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/eedition/list_publications/";
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                Gson gson = new Gson();
                ArrayList<Publication> publicationArrayList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<Publication>>() {
                }.getType());
                Configuration configuration = Configuration.getInstance();
                Log.d("response", response.toString());
                configuration.publicationList = publicationArrayList;
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Follows the same pattern for one publication's editions, stored as editionList. Unlike
     * getListPublications, failures are forwarded from the overload that carries a JSON array
     * body.
     */
    public static void getListEditions(String pubId, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix()  + "tncms/webservice/v1/eedition/list_editions/?pub_id=" + pubId;
        getClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                Gson gson = new Gson();
                ArrayList<Edition> editionArrayList = gson.fromJson(String.valueOf(response), new TypeToken<ArrayList<Edition>>() {
                }.getType());
                Configuration configuration = Configuration.getInstance();
                Log.d("response", response.toString());
                configuration.editionList = editionArrayList;
                responseHandler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Keeps up to four recent articles or videos in Configuration and refreshes them once an hour
     * for the life of the process. It uses the fixed site host instead of Utility's base URL. Each
     * call starts its own hourly chain, so calling it twice leaves two chains running.
     */
    public static void loadRecentlyPublished() {
        String finalURL = "https://API_KEY:API_SECRET@"+
                   "news-site.example/" + "tncms/webservice/v1/editorial/search?t=article%2Cvideo";
        getClient().get(finalURL, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    Gson gson = new GsonBuilder().create();
                    Search searchElement = gson.fromJson(String.valueOf(response), Search.class);
                    Configuration configuration = Configuration.getInstance();
                    // At most four items are kept: with 10 results the first four remain, and with
                    // 3 all three do. subList returns a view backed by the parsed list.
                    configuration.recentlyPublished = searchElement.items.size() > 4 ? searchElement.items.subList(0, 4) : searchElement.items;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The next run is scheduled on success and failure alike, 1000 * 60 * 60 =
                // 3,600,000 ms (one hour) later, on the main looper. A parse error caught above
                // does not break the chain.
                new Handler(Looper.getMainLooper()).postDelayed(APIService::loadRecentlyPublished, 1000 * 60 * 60);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                new Handler(Looper.getMainLooper()).postDelayed(APIService::loadRecentlyPublished, 1000 * 60 * 60);
            }
        });
    }

    /**
     * Records the playback position for an asset; the timestamp is sent as the seconds parameter.
     */
    public static void setVideoMarker(String user_id, String assetId, long timeStamp, JsonHttpResponseHandler responseHandler) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix() +  "tncms/webservice/v1/video/set_marker/";
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", user_id);
        requestParams.put("asset_id", assetId);
        requestParams.put("seconds", timeStamp);
        getClient().post(url, requestParams, responseHandler);
    }

    /**
     * Called only from loadContinueWatching. The reply is stored in
     * configuration.recentMarkersResponse and no caller is notified.
     */
    private static void getRecentMarkers(String user_id) {
        String url = "https://API_KEY:API_SECRET@"+
                Utility.getBaseUrlWithoutPrefix()  + "tncms/webservice/v1/video/get_recent_markers";

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", user_id);


        getClient().post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson gson = new Gson();
                Configuration configuration = Configuration.getInstance();

                configuration.recentMarkersResponse = gson.fromJson(String.valueOf(response), RecentMarkersResponse.class);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Expects getConfigurationFile to have stored an alert banner, whose feed URL is fetched here.
     * The feed is XML, so it is parsed by overriding parseResponse rather than through the JSON
     * callbacks.
     */
    public static void loadLiveVideoSchedule(JsonHttpResponseHandler responseHandler) {

        AlertBanner alertBanner = Configuration.getInstance().alertBanner;

        getClient().get(alertBanner.feed, new JsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(byte[] rawJsonData) {
                try {
                    // The XML is converted to JSON and walked down to channel.schedule.instance. A
                    // missing level, or a value of another shape, throws; the error is logged and
                    // scheduleList is left unchanged.
                    String json = new XmlToJson.Builder(new String(rawJsonData)).build().toJson().toString();

                    Log.d("videoSchedule", json);

                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

                    JsonObject channel = jsonObject.getAsJsonObject("channel");

                    JsonObject schedule = channel.getAsJsonObject("schedule");

                    JsonArray list = schedule.getAsJsonArray("instance");
                    Type type = new TypeToken<ArrayList<AlertBanner.Schedule>>() {
                    }.getType();
                    alertBanner.scheduleList = gson.fromJson(list, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onFinish is the caller's only signal, and it is sent whether or not parsing
                // succeeded. The caller's other callbacks are never invoked, and a null handler is
                // allowed.
                if (responseHandler != null)
                    responseHandler.onFinish();

                // The schedule is already stored on the banner object captured at the start, so
                // the value returned here carries nothing.
                return "";
            }

            // Reached only after parseResponse, which has already sent onFinish.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

}
