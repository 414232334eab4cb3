/*
 * Starts the app's launcher activity, found through the package manager, waits two seconds of
 * wall-clock time, draws its window into a bitmap saved as a PNG and prints every visible
 * non-empty text.
 */
package com.elvolix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): the backend stand-in on loopback, the
 * device in 济南, the launcher activity under Robolectric, a screenshot in target/start.png and
 * the texts on the first screen printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telbeto.ui");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		final long shown = System.currentTimeMillis() + 2000;
		// The wait is in real time, letting the screen's async loading settle before it is drawn.
		waitUntil(() -> System.currentTimeMillis() > shown);
		View root = activity.getWindow().getDecorView();
		// A view not yet laid out has a width or height of 0, and createBitmap refuses zero sizes,
		// so each side is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + activity.getClass().getSimpleName() + ", screenshot " + file.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		// An invisible view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
