/*
 * Gson model of a subscription check reply, holding the isVerified result and an int isPremium
 * flag.
 */
package com.fenrino.fenrino;

import com.google.gson.annotations.SerializedName;

public class VerifySub {

    @SerializedName("isVerified")
    private boolean isVerified;

    @SerializedName("isPremium")
    private int isPremium;

    public boolean isVerified() {
        return isVerified;
    }

    public int getIsPremium() {
        return isPremium;
    }
}
