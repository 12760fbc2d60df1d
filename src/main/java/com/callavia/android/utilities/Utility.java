/*
 * Static and instance helpers shared by the screens. They read the site address, parse colours,
 * format play times and post a video position to the web service. Others load card images, colour
 * selected buttons, share a card's link, put a banner ad in a row and pick a flag's colour. The
 * button, ad and flag helpers read the Configuration singleton, so it must hold its values first.
 * shareArticle, differentSizeOfNativeAds and getFlagColor are instance methods, reached through
 * getInstance.
 */
package com.callavia.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.services.APIService;
import com.callavia.android.view_holders.BannerViewHolder;

import java.util.Locale;

public class Utility {
    private static final Utility instance = new Utility();

    public static Utility getInstance() {
        return instance;
    }

    /** The news site's address without "https://", ending in "/". */
    public static String getBaseUrlWithoutPrefix() {
        return Constants.BASE_URL.substring(Constants.BASE_URL.indexOf("//") + 2);
    }

    /** A "#RRGGBB" colour, or transparent for a missing or malformed one. */
    public static int parseColor(String color) {
        try {
            // Color.parseColor throws on null or unrecognised text, and the catch turns that into
            // TRANSPARENT, which is 0.
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatMillis(long millis) {
        // Integer division drops the part below a second. For example, 3725000 ms is 3725 s, which
        // takes the hour branch as 1:02:05, while 65000 ms gives 1:05 with unpadded minutes.
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static long convertMillisToSec(long millis) {
        return millis / 1000;
    }

    /** Stores the user's position in a video on the news site, in seconds. */
    public static void trackVideoPlayingAPI(String uuid, long positionMillis) {
        // The position is rounded down to whole seconds, so 12000 ms is sent as 12. The handler
        // passed in overrides no callbacks here, so this method sees no reply or failure.
        APIService.setVideoMarker(Prefs.getUserId(), uuid, convertMillisToSec(positionMillis), new JsonHttpResponseHandler());
    }

    public static void loadImageFromResourceOrThumbnail(Card card, ImageView imageView) {
        // A null or empty thumbnail shows the audio background at once. Otherwise Picasso shows
        // that background as a placeholder while the image loads.
        if (card.thumbnail == null || card.thumbnail.isEmpty())
            imageView.setImageResource(R.drawable.audio_bg);
        else
            Picasso.get().load(card.thumbnail).placeholder(R.drawable.audio_bg).into(imageView);
    }

    public static void setSelectedButtonColors(Button button) {
        // A selected button is filled with the nav-bar colour and uses the accent text colour.
        // setUnselectedButtonColors is the reverse, with a white fill and text in the nav-bar
        // colour.
        button.setBackgroundTintList(ColorStateList.valueOf(Configuration.getInstance().getNavBarColor()));
        button.setTextColor(Configuration.getInstance().accentTextColor);
    }

    public static void setUnselectedButtonColors(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        button.setTextColor(Configuration.getInstance().getNavBarColor());
    }

    public void shareArticle(Card card, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, card.title);
        intent.putExtra(Intent.EXTRA_TEXT, card.url);
        // The chooser is titled with the card's title and sends the card's url as plain text.
        context.startActivity(Intent.createChooser(intent, card.title));
    }

    /** Asks the ad service for an ad of the block's size ("small", "medium" or "large") in the banner row. */
    public void differentSizeOfNativeAds(Context context, Block block, BannerViewHolder holder) {
        AdView adView = new AdView(context);
        // Comparing with the constant first keeps a null ad_size from throwing. "small" maps to
        // BANNER and "large" to MEDIUM_RECTANGLE. Anything else, including "medium" and null, maps
        // to LARGE_BANNER.
        adView.setAdSize("small".equals(block.ad_size) ? AdSize.BANNER : "large".equals(block.ad_size) ? AdSize.MEDIUM_RECTANGLE : AdSize.LARGE_BANNER);
        adView.setAdUnitId(Configuration.getInstance().adUnit);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // When the load fails, the ad view is taken out and the container is left empty.
                holder.container.removeView(adView);
            }
        });
        // Clears whatever an earlier bind left, so a reused row holds only this ad.
        holder.container.removeAllViews();
        holder.container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The flag is looked up in lower case, so "BREAKING" and "breaking" share an entry. An unknown
     * flag falls back to the "default" entry, and if that is missing too, parseColor returns
     * transparent. A null flag throws on toLowerCase.
     */
    public int getFlagColor(String flag) {
        Configuration configuration = Configuration.getInstance();
        String color = configuration.flagColors.get(flag.toLowerCase(Locale.US));
        return parseColor(color != null ? color : configuration.flagColors.get("default"));
    }
}
