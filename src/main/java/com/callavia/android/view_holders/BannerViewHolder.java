/*
 * Holds a row's ad container, looked up once in the constructor. Utility.differentSizeOfNativeAds
 * fills it with an AdView and empties it when the ad fails to load.
 */
package com.callavia.android.view_holders;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;

/** A row that holds an ad. */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout container;

    public BannerViewHolder(@NonNull View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.adContainer);
    }
}
