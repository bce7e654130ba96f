// Stand-in for the push SDK's OSPermissionState: a small working replacement written for this
// project's build, not the vendor's code. Notifications count as enabled once init has run.
package com.onesignal;

public class OSPermissionState {
    private final boolean enabled;

    OSPermissionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
