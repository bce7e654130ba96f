/*
 * Handles taps on push notifications by reading "chatid" from the payload's additional data and,
 * when it is present and non-empty, opening MessageDetailsPage for that order id with the
 * opened-from-notification flag set.
 */
package com.fenrino.fenrino;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

class OneSignalNotifyOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private Context context;

    //Pass in the context of the app
    public OneSignalNotifyOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        String customKey;

        if (data != null) {
            // optString with a null fallback yields null when the key is absent, so such a
            // notification opens nothing.
            customKey = data.optString("chatid", null);
        } else {
            customKey = null;
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

        if (customKey != null && !customKey.isEmpty()) {
            Intent intent = new Intent(context, MessageDetailsPage.class);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
            // REORDER_TO_FRONT brings an existing details page forward instead of creating
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("ORDERID", customKey);
            intent.putExtra("openedFromNotification", true);
            context.startActivity(intent);
        }

    }
}
