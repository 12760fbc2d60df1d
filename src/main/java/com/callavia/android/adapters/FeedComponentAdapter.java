/*
 * Maps each Block to one of six row types by its style string, inflates a matching holder and
 * binds the block into it. Holders are recorded in the public lists as they are created, and
 * nothing here ever removes them. A continue-watching block is rebuilt on every bind from the
 * recent markers in Configuration. The stories-suggest row navigates through
 * TabActivity.setFragment.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.activities.TabActivity;
import com.callavia.android.databinding.CardWeatherGlimpseBinding;
import com.callavia.android.fragments.FavoritesFragment;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.models.RecentMarkersResponse;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;
import com.callavia.android.view_holders.BannerViewHolder;
import com.callavia.android.view_holders.PlayerCardAssetViewHolder;
import com.callavia.android.view_holders.WeatherGlimpseViewHolder;
import com.callavia.android.view_holders.WeatherHourlyViewHolder;
import com.callavia.android.view_holders.WeatherWeekViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a feed, one per block, each block style in its own row type. Rows that play video
 * are kept in videoHolders and weather rows in weatherHolders, so the screens can pause and
 * refresh them.
 */
public class FeedComponentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType. Any style not named there, null included,
     * becomes CARDS.
     */
    private static final int CARDS = 0, WEATHER_GLIMPSE = 1, WEATHER_WEEK = 2, WEATHER_HOURLY = 3, BANNER = 4, STORIES_SUGGEST = 5;

    /**
     * Weather glimpse holders go in both lists, because that card carries a video view as well as
     * weather data.
     */
    public final List<RecyclerView.ViewHolder> videoHolders = new ArrayList<>();
    public final List<RecyclerView.ViewHolder> weatherHolders = new ArrayList<>();
    private final Context context;
    private final List<Block> blocks;
    private final LayoutInflater inflater;

    public FeedComponentAdapter(Context context, List<Block> blocks, boolean unused) {
        this.context = context;
        this.blocks = blocks;
        this.inflater = LayoutInflater.from(context);
        // Rebinding (the screens do on resume) then keeps each row in its own holder, so a playing card stays.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so IDs stay stable only while the blocks list is not reordered,
        // inserted into or shortened.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each test calls equals on the literal, so a null style returns false at every test and
        // ends at CARDS instead of throwing.
        String style = blocks.get(position).style;
        if ("weather_glimpse".equals(style))
            return WEATHER_GLIMPSE;
        if ("weather_week".equals(style))
            return WEATHER_WEEK;
        if ("weather_hourly".equals(style))
            return WEATHER_HOURLY;
        if ("banner".equals(style))
            return BANNER;
        if ("your_stories_suggest".equals(style))
            return STORIES_SUGGEST;
        return CARDS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // This is the only type added to both holder lists.
        if (viewType == WEATHER_GLIMPSE) {
            holder = new WeatherGlimpseViewHolder(CardWeatherGlimpseBinding.inflate(inflater, parent, false));
            videoHolders.add(holder);
            weatherHolders.add(holder);
        } else if (viewType == WEATHER_WEEK) {
            holder = new WeatherWeekViewHolder(inflater.inflate(R.layout.card_weather_list, parent, false));
            weatherHolders.add(holder);
        } else if (viewType == WEATHER_HOURLY) {
            holder = new WeatherHourlyViewHolder(inflater.inflate(R.layout.card_weather_list, parent, false));
            weatherHolders.add(holder);
        } else if (viewType == BANNER) {
            holder = new BannerViewHolder(inflater.inflate(R.layout.card_banner_ads, parent, false));
        } else if (viewType == STORIES_SUGGEST) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves this row,
            // which has no holder class of its own.
            holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_text, parent, false)) {
            };
        } else {
            // Every other style, continue_watching and unknown styles included, uses the
            // player-card layout.
            holder = new PlayerCardAssetViewHolder(inflater.inflate(R.layout.feed_block, parent, false));
            videoHolders.add(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Block block = blocks.get(position);
        // Branches test the holder's class, which onCreateViewHolder picked from the view type, so
        // each block reaches the binder made for its style.
        if (holder instanceof WeatherGlimpseViewHolder) {
            ((WeatherGlimpseViewHolder) holder).populateCard(block);
        } else if (holder instanceof WeatherWeekViewHolder) {
            ((WeatherWeekViewHolder) holder).bind(block);
        } else if (holder instanceof WeatherHourlyViewHolder) {
            ((WeatherHourlyViewHolder) holder).bind(block);
        } else if (holder instanceof BannerViewHolder) {
            // Utility receives the context, block and holder and lays out the banner itself.
            Utility.getInstance().differentSizeOfNativeAds(context, block, (BannerViewHolder) holder);
        } else if (holder instanceof PlayerCardAssetViewHolder) {
            ((PlayerCardAssetViewHolder) holder).bind("continue_watching".equals(block.style) ? continueWatching(block) : block);
        } else {
            // Only the stories-suggest holder reaches this branch, so tvItem must be present in
            // item_text.
            TextView text = holder.itemView.findViewById(R.id.tvItem);
            text.setText(R.string.your_stories_suggest);
            // The click casts the adapter's context to TabActivity, so this row works only when
            // the adapter was built with that activity. Any other context throws
            // ClassCastException on tap.
            holder.itemView.setOnClickListener(v -> ((TabActivity) context).setFragment(new FavoritesFragment()));
        }
    }

    /** The block's cards that the user started watching, most recent first. */
    private Block continueWatching(Block block) {
        // A new Block on each call, so the original block's assets stay untouched. Only the title
        // and the two colours are copied. It relies on Block starting with a non-null assets list.
        Block watching = new Block();
        watching.title = block.title;
        watching.text_color = block.text_color;
        watching.background_color = block.background_color;
        // With no markers, or a null marker list, the result has the title and colours but no
        // cards.
        RecentMarkersResponse markers = Configuration.getInstance().recentMarkersResponse;
        if (markers != null && markers.markers != null) {
            // The outer loop over markers sets the order. For example, markers [B, A] over assets
            // [A, B, C] give [B, A], and C is dropped. A card matched by two markers is added
            // twice.
            for (RecentMarkersResponse.Marker marker : markers.markers) {
                for (Card card : block.assets) {
                    // Each card must have a uuid. A null asset_id on a marker simply matches
                    // nothing.
                    if (card.uuid.equals(marker.asset_id)) {
                        watching.assets.add(card);
                    }
                }
            }
        }
        return watching;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }
}
