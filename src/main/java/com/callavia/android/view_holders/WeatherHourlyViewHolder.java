/*
 * Feeds the shared list holder with the hourly forecasts from SharedData, keyed by zip code. Each
 * hour becomes one line of text.
 */
package com.callavia.android.view_holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.callavia.android.models.HourlyWeather;
import com.callavia.android.utilities.SharedData;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The hourly forecast for the block's zip code, a row per hour. */
public class WeatherHourlyViewHolder extends WeatherListViewHolder<HourlyWeather> {

    public WeatherHourlyViewHolder(@NonNull View itemView) {
        super(itemView, SharedData.sHourlyWeatherMap);
    }

    @Override
    String rowText(HourlyWeather hourly) {
        // The line holds the short weekday, the hour with AM or PM, the temperature and the
        // conditions. In an English locale, a 3 pm entry at 72 with Sunny reads like "Mon 3 PM
        // 72°  Sunny".
        String hour = new SimpleDateFormat("EEE h a", Locale.getDefault()).format(hourly.getDate());
        return String.format(Locale.getDefault(), "%s  %d°  %s", hour, hourly.temperature, hourly.conditions);
    }
}
