package com.braberex.cartoonika;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

/** Test helpers for work that the app does on background threads. */
final class Robo {

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the store server stand-in on a free port and points the app's store address at it. */
	static StoreServer startStore() throws IOException {
		StoreServer server = StoreServer.start(0, new File("stubs/store-server/data"));
		System.setProperty("cartoonika.store", server.address());
		return server;
	}

	/** Launches Splash and waits until its background thread has seeded the database. */
	static MySQLiteHelper seed() throws InterruptedException {
		final MySQLiteHelper db = new MySQLiteHelper(Robolectric.buildActivity(Splash.class).setup().get());
		waitFor(() -> db.getStikersInPackage(14).size() == 3);
		return db;
	}
}
