/*
 * Plain holder for a primary colour string and a logo value.
 */
package com.callavia.android.models;

public class Customization {
	public String primary_color;
	public String logo;
}
