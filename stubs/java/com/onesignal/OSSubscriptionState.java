// Stand-in for the push SDK's OSSubscriptionState: a small working replacement written for this
// project's build, not the vendor's code. The user id is the player id that init stored (null
// before init).
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
