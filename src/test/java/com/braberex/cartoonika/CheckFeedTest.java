/*
 * Each test starts a local store server through Robo.startStore before it runs and stops it
 * afterwards. The first test sends connectivity broadcasts and inspects the shadow alarm manager;
 * the second runs CheckFeed against different database contents and reads the posted notifications
 * from the shadow notification manager.
 */
package com.braberex.cartoonika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CheckFeedTest {
	Application app = RuntimeEnvironment.getApplication();
	StoreServer server;

	@Before
	public void startServer() throws Exception {
		server = Robo.startStore();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void connectivityChangeSchedulesTheHourlyCheckOnlyWhileOnline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the broadcast must leave no alarm scheduled.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.getNextScheduledAlarm());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 60 * 60 * 1000 = 3,600,000 ms, one hour between repeats.
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		// The alarm's PendingIntent must start the CheckFeed service.
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CheckFeed.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void checkFeedNotifiesOnlyWhenTheStoreListsAPackageNotInTheDatabase() throws Exception {
		MySQLiteHelper db = new MySQLiteHelper(app);
		db.addPackage(new Package(15, 1, "head_pirate", "t", "d", "", 0));
		db.addPackage(new Package(16, 2, "body_sport", "t", "d", "", 0));
		// Only two codes are stored and the server lists at least one more, so exactly one
		// notification is posted, and it opens StoreActivity.
		check();
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(StoreActivity.class.getName(), open.getComponent().getClassName());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With background_sea stored as well, every code on the server's first page is owned, so
		// no notification follows.
		db.addPackage(new Package(17, 3, "background_sea", "t", "d", "", 0));
		check();
		assertTrue(notifications().isEmpty());

		db.getWritableDatabase().delete("packages", null, null);
		// An empty table would make every code new, but with the server stopped the fetch throws,
		// the exception is caught, and nothing is posted.
		server.stop();
		check();
		assertTrue(notifications().isEmpty());
	}

	private void check() {
		// Calls onHandleIntent directly on the test thread, so the check has finished when this
		// returns.
		Robolectric.buildIntentService(CheckFeed.class).create().get().onHandleIntent(new Intent());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
