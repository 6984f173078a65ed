/*
 * Turns an alarm broadcast into a status-bar notification whose text and tap target depend on the
 * intent's notificationType extra. onReceive picks localized text through getLocalizeString, may
 * skip posting or hand off to MainActivity through isAppForeground, then wraps the target intent
 * in a back stack and a PendingIntent and posts it on a default-importance channel. Preferences
 * and constants come from the global Kodein container and are read on every broadcast.
 */
package com.galmevio.shifu.notification.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.R;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.view.activity.impl.EstimateActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity;
import com.galmevio.shifu.view.utils.constants.Constants;

import java.util.List;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
	private final IPreferencesManager mPref;
	private final Constants mConst;
	private static final String CHANNEL_ID = "com.ithinkers.osamasushi";

	/**
	 * The system creates receivers through this no-argument constructor, so dependencies are
	 * pulled from KodeinX rather than passed in.
	 */
	public AlarmReceiver(){
		mPref = KodeinX.kodein.Instance(TypesKt.TT(IPreferencesManager.class), null);
		mConst = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
	}

	@Override
	public void onReceive(Context context, Intent intent){
		String notificationType = intent.getStringExtra("notificationType");

		String text;
		Intent goToIntent;

		// The notificationType extra must be set, because switching on a null String throws
		// NullPointerException.
		switch (notificationType){
			case "ordering":
				// Without a stored user number, no thank-you notification is posted.
				if(TextUtils.isEmpty(mPref.getUserNumber())){
					return;
				}
				text = getLocalizeString(context, R.string.thank_to_order);
				goToIntent = new Intent(context, EstimateActivity.class);
				goToIntent.putExtra("order", "click");
				String orderId = intent.getStringExtra("order_id");
				if(orderId != null){
					goToIntent.putExtra("order_id", orderId);
				}
				break;
			case "basket":
				// While the app is in front, the basket reminder is handed to MainActivity and no
				// system notification is posted.
				if(isAppForeground(context)){
					MainActivity.generateBasketPush(context);
					return;
				}
				text = getLocalizeString(context, R.string.food_is_in_the_basket);
				goToIntent = new Intent(context, MainActivity.class);
				goToIntent.putExtra("basket", "click");
				break;
			case "order_review":
				text = getLocalizeString(context, R.string.thank_to_order);
				goToIntent = new Intent(context, OrderReviewActivity.class);
				String orderId2 = intent.getStringExtra("order_id");
				if(orderId2 != null){
					goToIntent.putExtra("order_id", orderId2);
				}
				break;
			default:
				text = context.getResources().getString(R.string.app_name);
				goToIntent = new Intent(context, MainActivity.class);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The parent stack is the one declared for EstimateActivity, whatever goToIntent targets,
		// so Back from any target walks through EstimateActivity's parents.
		stackBuilder.addParentStack(EstimateActivity.class);
		stackBuilder.addNextIntent(goToIntent);

		PendingIntent resultPendingIntent;

		// FLAG_IMMUTABLE exists only from API 23. With request code 0 and FLAG_UPDATE_CURRENT, a
		// later alarm for the same target activity reuses the existing PendingIntent and
		// overwrites its extras, such as order_id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else{
			resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setAutoCancel(true)
				.setContentText(text)
				.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
				.setSmallIcon(R.mipmap.ic_launcher)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(resultPendingIntent);
		Notification notification = builder.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ // if android version >= 8.0
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "NotificationDemo", NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(notificationChannel);
		}
		// The fixed id 0 makes each alarm replace the previous notification from this receiver
		// instead of adding another.
		manager.notify(0, notification); // id - notification id to update and cancel notification
	}

	/**
	 * Returns true only when a running process with this package's name reports
	 * IMPORTANCE_FOREGROUND. A missing ActivityManager or process list counts as background.
	 */
	private boolean isAppForeground(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am != null){
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if(processes == null){
				return false;
			}

			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo process : processes){
				if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						process.processName.equals(packageName)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves stringId in the stored app language, falling back to the configured default
	 * language. For example, with no stored language and a default of "uk", the string comes from
	 * the uk resources. When both are null, the context's own locale is used.
	 */
	public String getLocalizeString(Context context, int stringId){
		String defaultLanguage = mConst.getDefaultLanguage();
		String language = mPref.getAppLanguage();
		if(defaultLanguage != null && language == null){
			language = defaultLanguage;
		}
		if(language != null){
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(new Locale(language));
			// A configuration context changes the locale only for this lookup and leaves the
			// app-wide locale unchanged.
			Context ctx = context.createConfigurationContext(conf);
			return ctx.getResources().getString(stringId);
		}
		return context.getString(stringId);
	}
}
