/*
 * Holds one shared instance whose public lists and fields are read across the app.
 * setConfiguration copies a Setup into it, parsing colour strings through Utility.parseColor;
 * fields it does not set keep their values. The nav bar colour, secondary colour, source
 * visibility and video ad unit are private and can be read only through getters.
 */
package com.callavia.android.utilities;

import android.graphics.Color;
import android.view.View;

import com.callavia.android.models.AlertBanner;
import com.callavia.android.models.Article;
import com.callavia.android.models.Block;
import com.callavia.android.models.BlockSections;
import com.callavia.android.models.Customization;
import com.callavia.android.models.Edition;
import com.callavia.android.models.Navigation;
import com.callavia.android.models.Notification;
import com.callavia.android.models.PaywallSetup;
import com.callavia.android.models.Publication;
import com.callavia.android.models.RecentMarkersResponse;
import com.callavia.android.models.ResponseForBanner;
import com.callavia.android.models.SetupElement;
import com.callavia.android.models.SiteExpModel;
import com.callavia.android.models.Topics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide configuration, filled by APIService from the notification profile, the
 * configuration file and the other calls. Its initial values stand until a response replaces them.
 */
public class Configuration {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final Configuration instance = new Configuration();

    public SiteExpModel siteExpModel = new SiteExpModel();
    public AlertBanner alertBanner = new AlertBanner();
    public ResponseForBanner responseForBanner;
    public PaywallSetup paywall;
    public Notification notification;
    public Navigation navigation;
    public Customization customization;
    public String defaultZipCode = "";
    /**
     * These lists are final: callers can change only their contents, so any reference kept
     * elsewhere stays current.
     */
    public final List<Block> assetFeed = new ArrayList<>();
    public final List<Block> pinned_content = new ArrayList<>();
    /**
     * Not final, so a reference kept before a reassignment goes stale.
     */
    public List<Topics> topics = new ArrayList<>();
    public List<Topics> moreLinks = new ArrayList<>();
    public List<BlockSections> blockSections = new ArrayList<>();
    public final List<String> forYouTopics = new ArrayList<>();
    public final List<String> productIds = new ArrayList<>();
    public List<Publication> publicationList = new ArrayList<>();
    public List<Edition> editionList = new ArrayList<>();
    public List<Article> recentlyPublished = new ArrayList<>();
    public RecentMarkersResponse recentMarkersResponse;

    /**
     * Kept unless a setup supplies a non-null profile_id.
     */
    public String profileId = "PROFILE_ID";
    public int banner_ad_interval;
    public String banner_ad_interval_display;
    public boolean weather_bug;
    /**
     * Block uses these two when its own colours are missing.
     */
    public int textColor = Color.BLACK;
    public int accentTextColor = Color.WHITE;
    public String adUnit;
    private int navBarColor = Color.WHITE;
    private int blockSecondaryColor = Color.GRAY;
    private boolean showSource = true;
    /**
     * Starts as "" and setConfiguration stores "" for null, so getVideoAdUnit never returns null.
     */
    private String videoAdUnit = "";
    public Map<String, String> flagColors = new HashMap<>();

    public static Configuration getInstance() {
        return instance;
    }

    public void setConfiguration(SetupElement.Setup setup) {
        // Assigned unconditionally: keys a setup lacks overwrite earlier values with 0, null or
        // false.
        banner_ad_interval = setup.banner_ad_interval;
        banner_ad_interval_display = setup.banner_ad_interval_display;
        weather_bug = setup.weather_bug;
        // Colours are always re-parsed, null strings included, so the initial black, white and
        // gray last only until the first setup.
        textColor = Utility.parseColor(setup.text_color);
        accentTextColor = Utility.parseColor(setup.accent_text_color);
        navBarColor = Utility.parseColor(setup.nav_bar_color);
        blockSecondaryColor = Utility.parseColor(setup.block_secondary_color);
        showSource = setup.show_source;
        videoAdUnit = setup.video_ad_unit != null ? setup.video_ad_unit : "";
        adUnit = setup.ad_unit;
        // Only profile_id and flag_colors are guarded; when either is absent, the current value
        // stays.
        if (setup.profile_id != null)
            profileId = setup.profile_id;
        if (setup.flag_colors != null)
            flagColors = setup.flag_colors;
    }

    public int getNavBarColor() {
        return navBarColor;
    }

    public int getBlockSecondaryColor() {
        return blockSecondaryColor;
    }

    public int getSourceVisibility() {
        // GONE rather than INVISIBLE, so hidden source views take no space.
        return showSource ? View.VISIBLE : View.GONE;
    }

    public String getVideoAdUnit() {
        return videoAdUnit;
    }
}
