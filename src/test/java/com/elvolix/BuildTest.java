/*
 * Checks that the app starts under Robolectric and that its shipped zone data can be read. One
 * test builds MainActivity and expects the home tab to be the selected, visible one, with the
 * application holding that activity. The other reads DbUtils' zones for a city name: five entries
 * keyed by zone name, and an empty map for a city it lacks.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elvolix.activity.MainActivity;
import com.elvolix.utils.DbUtils;
import com.telbeto.ui.MyApplication;
import com.telbeto.ui.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BuildTest extends AppTestBase {

	@Test
	public void mainActivityShowsTheHomeTab() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.home_imageview).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_postion_lsitview).getVisibility());
		assertEquals(activity, ((MyApplication) activity.getApplication()).getMainActivity());
	}

	@Test
	public void zonesOfTheShippedDataForTheAreaFilter() {
		// Keys are zone names and values their ids; FindingWorkTest's area filter sends the same
		// 1501 for 历下区.
		Map<String, String> zones = new DbUtils(RuntimeEnvironment.getApplication()).getZoneByCityName("济南市");
		assertEquals(5, zones.size());
		assertEquals("1501", zones.get("历下区"));
		assertTrue(new DbUtils(RuntimeEnvironment.getApplication()).getZoneByCityName("不存在").isEmpty());
	}
}
