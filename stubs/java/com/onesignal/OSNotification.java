// Stand-in for the push SDK's OSNotification: a small working replacement written for this
// project's build, not the vendor's code.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
