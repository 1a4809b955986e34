/*
 * Wraps a city name for the getheweatherbycity command, with no other fields.
 */
package com.obdevex.kids.network.request;

public class GetheWeatherByCityParams {
	private String cmd; // getheweatherbycity
	private String city;

	public GetheWeatherByCityParams(String city) {
		cmd = "getheweatherbycity";
		this.city = city;
	}
}
