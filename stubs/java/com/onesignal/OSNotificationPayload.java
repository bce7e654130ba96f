// Stand-in for the push SDK's OSNotificationPayload: a small working replacement written for this
// project's build, not the vendor's code.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
