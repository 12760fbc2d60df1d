/*
 * One hour's forecast; time is epoch seconds, scaled by 1000 for Date.
 */
package com.callavia.android.models;

import java.util.Date;

public class HourlyWeather {
	public long time;
	public String conditions;
	public int temperature;

	public Date getDate() {
		return new Date(time * 1000);
	}
}
