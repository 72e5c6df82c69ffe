package com.braberex.cartoonika;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

/**
 * When the device is online, this schedules CheckFeed to start every hour. When offline, nothing
 * is scheduled.
 */
public class RunService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //check network connection
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test must come
        // first.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if(isConnected){

            Calendar cal =  Calendar.getInstance();
            // The first run is 10 seconds from now. Later runs repeat every hour.
            cal.add(Calendar.SECOND,10);
            //schedule the service to run hourly when we are online.
            Intent service = new Intent(context, CheckFeed.class);

            PendingIntent pintent = PendingIntent.getService(context, 0, service, 0);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager cancels an alarm already set for an equal PendingIntent, so receiving
            // this again replaces the schedule instead of stacking it.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pintent);

        }
    }
}
