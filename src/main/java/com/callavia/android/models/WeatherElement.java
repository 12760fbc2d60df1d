/*
 * Wraps a weather object that carries only a zipcode string.
 */
package com.callavia.android.models;

public class WeatherElement {
	public Weather weather;

	public static class Weather {
		public String zipcode;
	}
}
