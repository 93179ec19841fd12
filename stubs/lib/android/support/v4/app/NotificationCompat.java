// Stands in for android.support.v4.app.NotificationCompat of the Android support library (v4):
// Builder, Action (+ Builder), BigTextStyle, BigPictureStyle and WearableExtender hand on to the
// framework android.app.Notification.Builder and its nested classes. On API 26+ a notification
// needs a channel, so the Builder posts to a default channel, created when missing.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {
        final Notification.Builder mBuilder;

        public Builder(Context context) {
            // The support library's Builder(Context) sets no channel, so on API 26 and up its
            // notification is not shown. This stub instead creates a channel with id "default",
            // named after the app label at default importance, if none exists, and always posts to
            // it.
            mBuilder = new Notification.Builder(context, defaultChannel(context));
        }

        private static String defaultChannel(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            return DEFAULT_CHANNEL_ID;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setCategory(String category) {
            mBuilder.setCategory(category);
            return this;
        }

        public Builder setColor(int argb) {
            mBuilder.setColor(argb);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int pri) {
            mBuilder.setPriority(pri);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            mBuilder.setStyle(style != null ? style.mStyle : null);
            return this;
        }

        public Builder addAction(Action action) {
            mBuilder.addAction(action.mAction);
            return this;
        }

        public Builder extend(Extender extender) {
            extender.extend(this);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    public interface Extender {
        Builder extend(Builder builder);
    }

    public abstract static class Style {
        final Notification.Style mStyle;

        Style(Notification.Style style) {
            mStyle = style;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        private Notification.BigTextStyle style() {
            return (Notification.BigTextStyle) mStyle;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            style().setBigContentTitle(title);
            return this;
        }

        public BigTextStyle setSummaryText(CharSequence cs) {
            style().setSummaryText(cs);
            return this;
        }

        public BigTextStyle bigText(CharSequence cs) {
            style().bigText(cs);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        private Notification.BigPictureStyle style() {
            return (Notification.BigPictureStyle) mStyle;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            style().setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence cs) {
            style().setSummaryText(cs);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap b) {
            style().bigPicture(b);
            return this;
        }
    }

    public static class Action {
        final Notification.Action mAction;

        @SuppressWarnings("deprecation")
        public Action(int icon, CharSequence title, PendingIntent intent) {
            this(new Notification.Action.Builder(icon, title, intent).build());
        }

        Action(Notification.Action action) {
            mAction = action;
        }

        public static final class Builder {
            private final Notification.Action.Builder mBuilder;

            @SuppressWarnings("deprecation")
            public Builder(int icon, CharSequence title, PendingIntent intent) {
                mBuilder = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                mBuilder.addRemoteInput(remoteInput.mRemoteInput);
                return this;
            }

            public Action build() {
                return new Action(mBuilder.build());
            }
        }
    }

    public static final class WearableExtender implements Extender {
        private final Notification.WearableExtender mExtender = new Notification.WearableExtender();

        public WearableExtender addAction(Action action) {
            mExtender.addAction(action.mAction);
            return this;
        }

        @Override
        public Builder extend(Builder builder) {
            builder.mBuilder.extend(mExtender);
            return builder;
        }
    }
}
