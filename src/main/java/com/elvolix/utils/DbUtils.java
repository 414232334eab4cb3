/*
 * Looks up a city's zones in a SQLite database opened through DataBaseHelper. The constructor
 * creates and opens the database but only prints failures. getZoneByCityName maps a city name to
 * CitySort in T_City, then reads matching T_Zone rows.
 */
package com.elvolix.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DbUtils {
	
	private DataBaseHelper myDbHelper = null;

	public DbUtils(Context context){
		myDbHelper = new DataBaseHelper(context);
		try {
	        myDbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		ioe.printStackTrace();
	 	}
	 	try {
	 		myDbHelper.openDataBase();
	 	}catch(SQLException sqle){
	 		sqle.printStackTrace();
	 	}
	}
	
	/**
	 * Returns zone name to ZoneID. An unknown city gives an empty map. Duplicate zone names keep
	 * the last ZoneID seen.
	 */
	public Map<String, String>  getZoneByCityName(String cityName){
		
		Map<String, String> map = new HashMap<String, String>();
		
		String CityId ="";
		
		SQLiteDatabase  readDatabase  = myDbHelper.getWritableDatabase();
		
		// bound parameter; a null name is matched as the text "null"
		Cursor cursor = readDatabase.rawQuery("select CitySort from T_City where CityName=?", new String[] { String.valueOf(cityName) });
		while (cursor.moveToNext()) {
			CityId = cursor.getString(cursor.getColumnIndex("CitySort"));
			SQLiteDatabase  readDatabaseTemp  = myDbHelper.getWritableDatabase();
			// CitySort is spliced into the SQL unquoted, so it must hold a numeric value.
			Cursor cursorTemp = readDatabaseTemp.rawQuery("select * from T_Zone where CityId="+CityId+"", null);
			while (cursorTemp.moveToNext()) {
				String zoneName = cursorTemp.getString(cursorTemp.getColumnIndex("ZoneName"));
				String zoneId = cursorTemp.getString(cursorTemp.getColumnIndex("ZoneID"));
				map.put(zoneName, zoneId);
			}
			cursorTemp.close();
		}
		cursor.close();
		
		return map;
	}

}
