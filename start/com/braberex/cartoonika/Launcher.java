package com.braberex.cartoonika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import storeserver.StoreServer;

/**
 * Starts the app as the launcher does, with Robolectric as its host and the store pointed at the
 * store server stand-in: `mvn -B test -Dtest=Launcher`. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		StoreServer server = Robo.startStore();
		Activity activity = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.braberex.cartoonika"));
		// The first screen starts the next one only after a delay. If that start has not happened,
		// getNextStartedActivity returns null and launch fails on getComponent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		launch(shadowOf(activity).getNextStartedActivity());
		server.stop();
	}

	private Activity launch(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named component is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("Screen: " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private void print(View view) {
		// isShown is false when the view or any of its ancestors is not visible, so hidden text is
		// left out, while its children are still walked.
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
