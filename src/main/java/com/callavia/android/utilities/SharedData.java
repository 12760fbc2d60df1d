package com.callavia.android.utilities;

import androidx.lifecycle.MutableLiveData;

import com.callavia.android.models.Block;
import com.callavia.android.models.DailyWeather;
import com.callavia.android.models.HourlyWeather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data shared between screens: the forecasts per zip code and the asset that plays. */
public class SharedData {
    private static final SharedData instance = new SharedData();

    public static final Map<String, MutableLiveData<List<DailyWeather>>> sDailyWeatherMap = new HashMap<>();
    public static final Map<String, MutableLiveData<List<HourlyWeather>>> sHourlyWeatherMap = new HashMap<>();
    public static final MutableLiveData<String> sAssetPlaying = new MutableLiveData<>();

    /** The block of the story that the article screen opens. */
    public Block block;

    public static SharedData getInstance() {
        return instance;
    }
}
