/*
 * Classifies incoming push data bundles by the keys they carry and builds the system notification
 * shown for them. The check methods are predicates that return false rather than fail on a null
 * bundle. createNotification copies the whole bundle into a MainActivity intent and reads title
 * and body from the same keys that checkIsProductNotification requires.
 */
package com.galmevio.shifu.notification.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.galmevio.shifu.R;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.utils.TextHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Helper class which contains static methods which are used for processing
 * messages that come from Firebase Cloud Messaging (FCM) Service.
 * The class includes methods which help to parse messages that come from
 * Firebase and process its results.
 */
public final class PushNotificationUtil {
	private static final String PUSH_DATA_TITLE = "title";
	private static final String PUSH_DATA_MESSAGE = "body";
	private static final String PUSH_DATA_PRODUCT_ID = "product_id";
	private static final String PUSH_DATA_OPEN_PUSH = "openClientPush";
	public static String productId;
	public static boolean openPushNotificationList;

	private PushNotificationUtil(){}

	/**
	 * Returns true only for a non-null bundle that carries an openClientPush string.
	 */
	public static boolean checkIsPushWithAnalytics(Bundle notification){
		return !(notification == null || notification.getString(PUSH_DATA_OPEN_PUSH) == null);
	}

	/**
	 * product_id, title and body must all be present; if any one is missing, the result is false.
	 */
	public static boolean checkIsProductNotification(Bundle notification){
		return !(notification == null || notification.getString(PUSH_DATA_PRODUCT_ID) == null ||
				notification.getString(PUSH_DATA_TITLE) == null ||
				notification.getString(PUSH_DATA_MESSAGE) == null);
	}

	/**
	 * The presence of google.message_id marks a bundle as delivered by Firebase Cloud Messaging.
	 */
	public static boolean checkIsFirebaseNotification(Bundle notification){
		return !(notification == null || notification.getString("google.message_id") == null);
	}

	/**
	 * Matches when the sender in "from" ends with the user's phone number as formatted by
	 * TextHelper. A null bundle, a missing message id or a missing sender all give false.
	 */
	public static boolean checkIsFirebaseNotificationOnlyForMe(Bundle notification, String userPhone){
		String firebasePhone = TextHelper.formatPhoneNumber(userPhone);

		if(!(notification == null || notification.getString("google.message_id") == null)){
			if(notification.getString("from") != null){
				return Objects.requireNonNull(notification.getString("from")).endsWith(firebasePhone);
			}
		}
		return false;
	}

	/**
	 * Empties the passed Bundle in place; a null bundle throws NullPointerException.
	 */
	public static void cleanBundle(Bundle notification){
		// iterate over a copy so removing keys doesn't skip entries
		for(String key : new ArrayList<>(notification.keySet())){
			notification.remove(key);
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getProductId(Bundle notification){
		return notification.getString(PUSH_DATA_PRODUCT_ID);
	}

	public static Notification createNotification(Context context, Bundle bundle){
		Intent startMainIntent = new Intent(context, MainActivity.class);
		// Every bundle entry travels to MainActivity as an extra.
		startMainIntent.putExtras(bundle);

		PendingIntent pendingIntent = null;

		// Request code -1 with FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and
		// creates a new one that holds this bundle's extras.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			pendingIntent = PendingIntent.getActivity(context,
					-1,
					startMainIntent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else{
			pendingIntent = PendingIntent.getActivity(context,
					-1,
					startMainIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		// The channel id matches AlarmReceiver's. An existing channel keeps its first sound and
		// vibration settings, so whichever class creates the channel first decides them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ // if android version >= 8.0
			CharSequence name = context.getString(R.string.app_name);
			NotificationChannel channel = new NotificationChannel("com.ithinkers.osamasushi", name, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(context.getString(R.string.app_name));
			channel.setShowBadge(false);
			channel.setSound(null, null);
			channel.enableLights(false);
			channel.enableVibration(false);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(notificationManager != null){
				notificationManager.createNotificationChannel(channel);
			}
		}
		// setWhen(0) stamps the notification with the epoch. On API 26 and later, the channel's
		// sound applies rather than setSound.
		return new NotificationCompat.Builder(context, "com.ithinkers.osamasushi")
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(0)
				.setContentTitle(bundle.getString(PUSH_DATA_TITLE))
				.setContentText(bundle.getString(PUSH_DATA_MESSAGE))
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.build();
	}
}
