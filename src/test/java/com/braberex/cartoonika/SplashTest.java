/*
 * Tests the Splash screen with Robolectric. The first test runs the main looper's delayed work and
 * follows the app from Splash to MenuActivity, then to NewPostActivity. The second test has
 * Robo.seed launch Splash and wait for its background thread to seed the database. It checks the
 * seeded packages and stickers, then launches Splash a second time and checks that no rows were
 * added.
 */
package com.braberex.cartoonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensTheMenuAfterFourSecondsAndTheMenuOpensTheEditor() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Runs every main-looper task due within the next 4000 ms, so a start that Splash delays
		// by up to that much has already happened; without this, getNextStartedActivity would
		// return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		menu.findViewById(R.id.newpost).performClick();
		assertEquals(NewPostActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashSeedsTheBuiltInPackagesOnceEvenWhenLaunchedAgain() throws Exception {
		MySQLiteHelper db = Robo.seed();
		List<Integer> heads = new ArrayList<Integer>();
		for (Package pack : db.getPacksWhereCategoryIs(1))
			heads.add(pack.getId());
		// List.of compares in order, so getPacksWhereCategoryIs must return package 1 before
		// package 2.
		assertEquals(List.of(1, 2), heads);
		List<Sticker> boys = db.getStikersInPackage(1);
		assertEquals("face_boy/1.png", boys.get(0).getThumbnail());
		for (Sticker sticker : boys)
			assertTrue(sticker.getThumbnail().startsWith("face_boy/"));
		int stickers = db.getAllSticker().size();

		// The second Splash passes Robo.seed's wait at once, because package 14 already has its
		// three stickers, so the sleep below is what gives its background seeding time to run
		// before the counts are compared.
		Robo.seed();
		Thread.sleep(500);
		assertEquals(14, db.getAllPackages().size());
		assertEquals(stickers, db.getAllSticker().size());
	}
}
