// Stand-in for the Baidu map SDK's map controller: keeps the "my location" switch and the last location data.
package com.baidu.mapapi.map;

public class BaiduMap {

	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}
}
