// Stand-in for the push SDK's OSNotificationOpenResult: a small working replacement written for
// this project's build, not the vendor's code.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
