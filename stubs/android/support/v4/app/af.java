// Stands in for the support library's notification compat classes (shrunk names): hands on to Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class af {

	/**
	 * The notification builder.
	 */
	public static class d {

		private static final String CHANNEL_ID = "default";
		private final Notification.Builder builder;

		public d(Context context) {
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Status", NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
		}

		/**
		 * Sets the content intent.
		 */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/**
		 * Sets whether the notification is ongoing.
		 */
		public d a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		/**
		 * Adds an action button.
		 */
		public d a(int icon, CharSequence title, PendingIntent intent) {
			builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
			return this;
		}

		/**
		 * Sets the small icon.
		 */
		public d a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/**
		 * Sets the title.
		 */
		public d a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/**
		 * Sets the style.
		 */
		public d a(c style) {
			builder.setStyle(style.style);
			return this;
		}

		/**
		 * Builds the notification.
		 */
		public Notification a() {
			return builder.build();
		}
	}

	/**
	 * The big text style.
	 */
	public static class c {

		final Notification.BigTextStyle style = new Notification.BigTextStyle();

		/**
		 * Sets the big text.
		 */
		public c a(CharSequence text) {
			style.bigText(text);
			return this;
		}
	}
}
