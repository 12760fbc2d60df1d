/*
 * One day's forecast for a place; its date is kept in epoch seconds.
 */
package com.callavia.android.models;

import java.util.Date;

public class DailyWeather {
	public long date;
	public String city;
	public String state;
	public String conditions;
	public int high_temp;
	public int low_temp;
	public String sunrise;
	public String sunset;
	public int precip_chance;
	public int humidity;
	public String wind_direction;
	public int wind_speed;
	public String uv_index;

	public Date getDate() {
		// Date expects milliseconds, so the stored seconds are scaled by 1000.
		return new Date(date * 1000);
	}
}
