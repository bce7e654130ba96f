// Stand-in for the push SDK's OSNotificationAction: a small working replacement written for this
// project's build, not the vendor's code.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;
}
