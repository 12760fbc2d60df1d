package com.callavia.android.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.models.Block;
import com.callavia.android.models.HourlyWeather;
import com.callavia.android.utilities.SharedData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** The hourly forecast for the block's zip code, a row per hour. */
public class WeatherHourlyViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout rows;
    private Block block;

    public WeatherHourlyViewHolder(@NonNull View itemView) {
        super(itemView);
        rows = (LinearLayout) itemView;
    }

    public void bind(Block block) {
        this.block = block;
        itemView.setBackgroundColor(block.getBackgroundColor());
        updateWeatherData();
    }

    public void updateWeatherData() {
        LiveData<List<HourlyWeather>> liveData = SharedData.sHourlyWeatherMap.get(block.getZipcode());
        if (liveData == null)
            return;

        liveData.observe((LifecycleOwner) itemView.getContext(), weather -> {
            rows.removeAllViews();
            SimpleDateFormat hour = new SimpleDateFormat("EEE h a", Locale.getDefault());
            for (HourlyWeather hourly : weather) {
                TextView row = new TextView(itemView.getContext());
                row.setTextColor(block.getTextColor());
                row.setText(String.format(Locale.getDefault(), "%s  %d°  %s", hour.format(hourly.getDate()), hourly.temperature, hourly.conditions));
                rows.addView(row);
            }
        });
    }
}
