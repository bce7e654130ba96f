// Stand-in for the push SDK's OSPermissionSubscriptionState: a small working replacement written
// for this project's build, not the vendor's code. A snapshot taken by
// OneSignal.getPermissionSubscriptionState().
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSPermissionState permissionStatus;
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSPermissionState permissionStatus, OSSubscriptionState subscriptionStatus) {
        this.permissionStatus = permissionStatus;
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSPermissionState getPermissionStatus() {
        return permissionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
