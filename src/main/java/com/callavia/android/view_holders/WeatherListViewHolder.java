/*
 * Shows a block's forecast as text rows. bind records the block and calls updateWeatherData, which
 * looks up the LiveData for the block's zip code in the map the subclass supplied and observes it.
 * Each emission rebuilds the rows, one TextView per entry, with text from the subclass's rowText.
 * The holder keeps the LiveData and observer it registered, so the next update removes the earlier
 * observer before adding another.
 */
package com.callavia.android.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.models.Block;

import java.util.List;
import java.util.Map;

/** A forecast for the block's zip code, a row per entry of the forecast. */
public abstract class WeatherListViewHolder<T> extends RecyclerView.ViewHolder {
    private final LinearLayout rows;
    private final Map<String, ? extends LiveData<List<T>>> forecasts;
    private Block block;
    // What this holder observes, so that a holder bound again drops its earlier observer.
    private LiveData<List<T>> liveData;
    private Observer<List<T>> observer;

    WeatherListViewHolder(@NonNull View itemView, Map<String, ? extends LiveData<List<T>>> forecasts) {
        super(itemView);
        // The item view itself must be a LinearLayout, because the rows are added straight into
        // it.
        rows = (LinearLayout) itemView;
        this.forecasts = forecasts;
    }

    public void bind(Block block) {
        this.block = block;
        itemView.setBackgroundColor(block.getBackgroundColor());
        updateWeatherData();
    }

    public void updateWeatherData() {
        // Runs before the lookup, so a holder rebound to another zip code stops getting the old
        // forecast's updates.
        if (liveData != null)
            liveData.removeObserver(observer);
        liveData = forecasts.get(block.getZipcode());
        // With no forecast for this zip code, nothing is observed and the existing rows stay as
        // they are.
        if (liveData == null)
            return;

        // The context must be a LifecycleOwner, such as the activity, and the observer is dropped
        // when that owner is destroyed. LiveData delivers any value it already holds once the
        // owner is active.
        liveData.observe((LifecycleOwner) itemView.getContext(), observer = weather -> {
            // Each emission clears the rows and rebuilds them from the new list.
            rows.removeAllViews();
            for (T entry : weather) {
                TextView row = new TextView(itemView.getContext());
                row.setTextColor(block.getTextColor());
                row.setText(rowText(entry));
                rows.addView(row);
            }
        });
    }

    abstract String rowText(T entry);
}
