/*
 * Downloads the first page of the server's full package list as a JSON array, collects the package
 * codes already in the local database, and stops at the first listed code missing from that set,
 * posting one notification that opens StoreActivity. Any failure in the network call, the JSON
 * parsing or the database is caught and printed, so nothing is posted. The notification always
 * uses id 1 and auto-cancels, so a later hit replaces an unread one instead of stacking.
 */
package com.braberex.cartoonika;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Started hourly by RunService: reads the first page of the store's list and posts one
 * notification when it holds a package that is not in the database.
 */
public class CheckFeed extends IntentService {

	public CheckFeed() {
		super("CheckFeed");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String content = new DefaultHttpClient().execute(new HttpGet(new StoreFragment().serverURL + "all/1"),
					new BasicResponseHandler());
			JSONArray js = new JSONArray(content);
			Set<String> owned = new HashSet<String>();
			for (Package mypack : new MySQLiteHelper(this).getAllPackages())
				owned.add(mypack.getPackage_code());
			for (int i = 0; i < js.length(); i++) {
				// Every entry must carry a string "code"; an entry without one throws a
				// JSONException, which ends the check without notifying.
				if (!owned.contains(js.getJSONObject(i).getString("code"))) {
					notifyNewPackages();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyNewPackages() {
		PendingIntent store = PendingIntent.getActivity(this, 0, new Intent(this, StoreActivity.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("بسته های جدید در فروشگاه")
				.setContentIntent(store)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}
}
