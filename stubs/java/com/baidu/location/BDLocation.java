// Stand-in for the Baidu location SDK's location fix: coordinates, accuracy, bearing, and the city and address when asked for.
package com.baidu.location;

public class BDLocation {

	private final double latitude, longitude;
	private final float radius, direction;
	private final String city, addrStr;

	BDLocation(double latitude, double longitude, float radius, float direction, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
