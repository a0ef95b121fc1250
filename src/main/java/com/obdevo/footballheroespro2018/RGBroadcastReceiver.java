/*
 * On each broadcast, posts a notification with title and text from the intent's Title and Text
 * extras; tapping it reopens PROActivity. Request code and notification id 100 with
 * FLAG_UPDATE_CURRENT mean each broadcast replaces the previous notification. They also keep it
 * separate from push notifications, which use id 0.
 */
package com.obdevo.footballheroespro2018;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RGBroadcastReceiver extends BroadcastReceiver 
{
	private static final String TAG = "RGBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d(TAG, "onReceive");
		
		// Get Manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
        Intent launchIntent = new Intent(context, PROActivity.class);
        // Same flags as the push notification: an existing PROActivity at the top is reused rather
        // than stacked.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A missing Title or Text extra gives null, and that field of the notification is left
        // empty.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getStringExtra("com.obdevo.footballheroespro2018.Title"))
                .setContentText(intent.getStringExtra("com.obdevo.footballheroespro2018.Text"))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        notificationManager.notify(100, builder.build());
	}
}
