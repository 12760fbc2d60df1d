package com.callavia.android.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.models.Block;
import com.callavia.android.models.DailyWeather;
import com.callavia.android.utilities.SharedData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** The daily forecast for the block's zip code, a row per day. */
public class WeatherWeekViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout rows;
    private Block block;

    public WeatherWeekViewHolder(@NonNull View itemView) {
        super(itemView);
        rows = (LinearLayout) itemView;
    }

    public void bind(Block block) {
        this.block = block;
        itemView.setBackgroundColor(block.getBackgroundColor());
        updateWeatherData();
    }

    public void updateWeatherData() {
        LiveData<List<DailyWeather>> liveData = SharedData.sDailyWeatherMap.get(block.getZipcode());
        if (liveData == null)
            return;

        liveData.observe((LifecycleOwner) itemView.getContext(), weather -> {
            rows.removeAllViews();
            SimpleDateFormat day = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
            for (DailyWeather daily : weather) {
                TextView row = new TextView(itemView.getContext());
                row.setTextColor(block.getTextColor());
                row.setText(String.format(Locale.getDefault(), "%s  %s  H:%d L:%d", day.format(daily.getDate()), daily.conditions, daily.high_temp, daily.low_temp));
                rows.addView(row);
            }
        });
    }
}
