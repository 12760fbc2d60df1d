/*
 * Supplies a ViewPager with one text page per card of a block, creating each view in
 * instantiateItem and removing it in destroyItem. Each page shows the card title in the block's
 * accent colour. A tap opens ArticleDetailActivity with the card's uuid as articleID.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.callavia.android.R;
import com.callavia.android.activities.ArticleDetailActivity;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;

/** The breaking-news pages: one per asset of the block; a tap opens the story. */
public class SliderAdapter extends PagerAdapter {
    private final Context context;
    private final Block block;

    public SliderAdapter(Context context, Block block) {
        this.context = context;
        this.block = block;
    }

    @Override
    public int getCount() {
        // Read from the block on each call, so the count follows its current asset list. After
        // that list changes, the pager must be told through notifyDataSetChanged.
        return block.getAssets().size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Card card = block.getAssets().get(position);
        // Inflated without attaching and added by hand below, because instantiateItem must add the
        // page to the container itself.
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, container, false);
        page.setText(card.title);
        page.setTextColor(block.getAccentTextColor());
        page.setOnClickListener(v -> {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("articleID", card.uuid);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // is not set, so the context passed in should be an Activity.
            context.startActivity(intent);
        });
        container.addView(page);
        // The page view doubles as its key. isViewFromObject compares it by identity, and
        // destroyItem removes it.
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
