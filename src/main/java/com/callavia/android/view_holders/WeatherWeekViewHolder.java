/*
 * Feeds the shared list holder with the daily forecasts from SharedData, keyed by zip code. Each
 * day becomes one line of text.
 */
package com.callavia.android.view_holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.callavia.android.models.DailyWeather;
import com.callavia.android.utilities.SharedData;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The daily forecast for the block's zip code, a row per day. */
public class WeatherWeekViewHolder extends WeatherListViewHolder<DailyWeather> {

    public WeatherWeekViewHolder(@NonNull View itemView) {
        super(itemView, SharedData.sDailyWeatherMap);
    }

    @Override
    String rowText(DailyWeather daily) {
        // The line holds the short weekday, the month and day, then the conditions and the high
        // and low. For example, Rain with a high of 70 and a low of 55 ends the line in "Rain
        // H:70 L:55".
        String day = new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(daily.getDate());
        return String.format(Locale.getDefault(), "%s  %s  H:%d L:%d", day, daily.conditions, daily.high_temp, daily.low_temp);
    }
}
