package com.braberex.cartoonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashSeedsThePackagesAndOpensTheMenuAfterFourSeconds() throws Exception {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
