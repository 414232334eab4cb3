/*
 * Before each test it connects to the shared test server on the app's configured port and clears
 * it, sets a 30-minute token lifetime, and gives the device fixed coordinates and a Geocoder city.
 * Static helpers log in and post forms through the app's own PostDataService and CommonUtils, fill
 * and read views, and wait for asynchronous results by pumping the main looper. started and toast
 * build on waitUntil, so every wait is bounded by its 10-second limit.
 */
package com.elvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvolix.service.PostDataService;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.Tool;
import com.telbeto.ui.MyApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared set-up: the backend stand-in in-process on the port of elvolix.server, the device in 济南,
 * the demo login and waiting for background work.
 */
@RunWith(AppTestBase.Runner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public abstract class AppTestBase {
	public static final String DEMO_PHONE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";
	protected StubServer server;

	@Before
	public void startServer() {
		// The port is the text after the first colon of MyUrl.ip, e.g. host:8080 gives 8080; reset
		// clears what earlier tests left on the shared server.
		server = StubServer.start(Integer.parseInt(MyUrl.ip.substring(MyUrl.ip.indexOf(':') + 1)));
		server.reset();
		StubServer.setTokenLifetimeMillis(30 * 60 * 1000L);
		setLocation(36.6512, 117.1201, "济南市");
	}

	/** The device's last known location and the Geocoder's city, as the location stand-in reads them. */
	public static void setLocation(double lat, double lng, String city) {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted so the app's location calls are not refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// Stored statically, so every Geocoder the app creates answers with this city.
		DeviceGeocoder.addresses = Collections.singletonList(address);
	}

	/** Logs the demo user in as LoginActivity does. */
	protected String loginDemo() throws Exception {
		return login(DEMO_PHONE, DEMO_PASSWORD);
	}

	/** Logs in through the login path and stores the LOGINID, password and resume state as LoginActivity does. */
	public static String login(String phone, String password) throws Exception {
		// post also sends the LOGINID stored before, possibly null; the LOGINID key of the merged
		// reply is the new id.
		String loginId = (String) post(MyUrl.loginUrl, "strLoginName", phone, "strPassword", password, "DEVICEID", "test", "DEVICETYPE", "android").get("LOGINID");
		Tool.writeToSharedPreferences(loginId);
		// Writes the same preferences a form login leaves: the plain password and suibian 0.
		MyApplication.prefrence.edit().putString("password", password).putString("suibian", "0").commit();
		return loginId;
	}

	/** Posts a form as the app does (field, value, ...), with the stored LOGINID unless one is given, and merges the reply. */
	public static HashMap<String, Object> post(String url, String... fieldsAndValues) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// The stored LOGINID goes in first, so an explicit LOGINID pair later overrides it.
		map.put("LOGINID", Tool.getNewLoginId(null));
		// Arguments are read in pairs; an odd count ends in ArrayIndexOutOfBoundsException at the
		// last name.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			map.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		// The reply is parsed as a JSON array and all its objects are merged, later keys winning.
		return CommonUtils.getObjectFromJsonArray(new JSONArray(new PostDataService().postData(url, map)));
	}

	/** Runs the main looper, giving background threads real time, until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling the main looper runs posted callbacks such as toasts and activity starts;
				// the 20 ms sleep then lets background threads make progress.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is an Error, so it escapes the catch
					// below; only exceptions from the condition or the sleep get wrapped.
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, so text watchers fire but no key events are sent.
	 */
	public static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** Waits for the activity to start another and returns that intent. */
	public static Intent started(Activity activity, Class<?> expected) {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so each call consumes one start
		// and consecutive calls see consecutive starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static void toast(String expected) {
		// Only the latest toast is compared, so a toast replaced by another before the check is
		// missed.
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Keeps the stand-in server out of Robolectric's sandboxes, so that test classes of every graphics mode share one. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubserver").build();
		}
	}

	/** Robolectric's Geocoder answers per instance; this one gives every Geocoder the device's city. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected static boolean isPresent() {
			// Reporting the Geocoder as present lets code that checks isPresent go on to
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates and maxResults are ignored; the list set by setLocation comes back
			// as it is, empty before any setLocation.
			return addresses;
		}
	}
}
