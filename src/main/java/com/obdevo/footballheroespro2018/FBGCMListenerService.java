/*
 * Handles incoming push messages and sends each one either to native code or to the notification
 * bar. When s_bForeground is true, the message and meta strings go to native MessageReceived.
 * Otherwise a system notification is posted, and tapping it reopens PROActivity with the strings
 * as "push_message" and "push_meta" extras. The static block loads the native library so
 * MessageReceived can bind.
 */
package com.obdevo.footballheroespro2018;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class FBGCMListenerService extends GcmListenerService 
{
	 private static final String TAG = "FBGCMListenerService";
	 
	 /**
	  * Public flag that other code must set. While it is false, the default, every message becomes
	  * a notification.
	  */
	 public static boolean s_bForeground = false;
	 
	 static 
	 {
	   System.loadLibrary("FootballHeroesPro2018");
	 }
     
     private static void generateNotification(Context context, String message, String meta, Intent notificationIntent) 
     {
      	 int icon = R.drawable.ic_launcher;
         long when = System.currentTimeMillis();
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         Notification notification = new Notification(icon, message, when);
         String title = "Football Heroes Pro Online";         
         // CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing PROActivity at the top of the
         // stack instead of stacking a new one.
         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
         notificationIntent.putExtra("push_message", message);
         // The meta extra is only added when the payload has one, so the activity must treat
         // push_meta as optional.
         if ( meta != null )
        	 notificationIntent.putExtra("push_meta", meta);
         // Request code 0 plus FLAG_UPDATE_CURRENT makes each push overwrite the extras of the
         // same pending intent, and notify id 0 below replaces the previous notification. Only the
         // latest message stays visible.
         PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
         notification.setLatestEventInfo(context, title, message, intent);
         notification.flags |= Notification.FLAG_AUTO_CANCEL;
         notification.defaults = Notification.DEFAULT_ALL;
         notificationManager.notify(0, notification);
     }

	 @Override
     public void onMessageReceived(String from, Bundle data) 
	 {
          // getString returns null for a missing key; a null message is passed on unchanged to
          // native code or to the notification.
          String message = data.getString("message");
          String meta = data.getString("meta");
          Log.d(TAG, "From: " + from);
          Log.d(TAG, "Message: " + message);

          if (from.startsWith("/topics/")) 
          {
              // message received from some topic.
          }          
          Log.d(TAG, "Foreground: "+s_bForeground);
          if ( s_bForeground )
          {        	
	          // Call Native
	          MessageReceived( message, meta );
          }
          else
          {
        	  // Push notification
        	  Intent notificationIntent = new Intent(this, PROActivity.class);
        	  FBGCMListenerService.generateNotification(this, message,  meta, notificationIntent);
          }
   
     }
	     	
	 public native void MessageReceived(String a_strMessage, String a_strMeta);
}
