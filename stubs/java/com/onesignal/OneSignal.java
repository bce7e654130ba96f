// Stand-in for the push SDK's OneSignal entry class (3.x surface): a small working replacement
// written for this project's build, not the vendor's code. init gives the device a player id (a
// UUID kept in the stand-in's own preferences file "onesignal_standin"); sendTag keeps tags in
// the same file; handleNotificationOpen stands for the SDK's own handling of a tapped
// notification and hands the built result to the registered handler.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    private static final String PREFS = "onesignal_standin";
    private static final String KEY_PLAYER_ID = "player_id";
    private static final String TAG_PREFIX = "tag.";

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static Context appContext;
    private static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        boolean initialized = appContext != null;
        String userId = initialized ? prefs().getString(KEY_PLAYER_ID, null) : null;
        return new OSPermissionSubscriptionState(new OSPermissionState(initialized),
                new OSSubscriptionState(userId));
    }

    public static void sendTag(String key, String value) {
        prefs().edit().putString(TAG_PREFIX + key, value).apply();
    }

    /**
     * Stands for the SDK's handling of a tapped notification: builds the open result from the
     * notification's additional data (type ActionTaken when an action button's id is given,
     * else Opened) and hands it, later on the main looper, to the registered handler.
     */
    public static void handleNotificationOpen(JSONObject additionalData, String actionId) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationAction action = new OSNotificationAction();
        action.type = actionId != null ? OSNotificationAction.ActionType.ActionTaken
                : OSNotificationAction.ActionType.Opened;
        action.actionID = actionId;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        result.action = action;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (notificationOpenedHandler != null) {
                notificationOpenedHandler.notificationOpened(result);
            }
        });
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void init(Builder builder) {
        appContext = builder.context.getApplicationContext();
        notificationOpenedHandler = builder.notificationOpenedHandler;
        if (prefs().getString(KEY_PLAYER_ID, null) == null) {
            prefs().edit().putString(KEY_PLAYER_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler notificationOpenedHandler;

        Builder(Context context) {
            this.context = context;
        }

        /** Notifications are not displayed here, so the option has nothing to change. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.notificationOpenedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }
}
