/*
 * Flattens a JSON array of objects into one map: every key of every object is copied in, in array
 * order.
 */
package com.elvolix.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

	/**
	 * 把JSONArray中所有对象的键值合并到一个HashMap中
	 */
	public static HashMap getObjectFromJsonArray(JSONArray array) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// Elements that are not objects are skipped, so an empty or object-free array gives an
			// empty map.
			if (obj == null) {
				continue;
			}
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Later objects win on duplicate keys: [{A:1},{A:2,B:3}] gives A=2 and B=3.
				map.put(key, obj.opt(key));
			}
		}
		return map;
	}
}
