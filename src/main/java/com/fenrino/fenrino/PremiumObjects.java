package com.fenrino.fenrino;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of getstatus.php: the premium page's texts (p1 to p5), whether the promotion code
 * entry (p11) and the gift button (p12) are on, and the premium text of the main page.
 */
public class PremiumObjects {
    @SerializedName("p1")
    private String p1;

    @SerializedName("p2")
    private String p2;

    @SerializedName("p3")
    private String p3;

    @SerializedName("p4")
    private String p4;

    @SerializedName("p5")
    private String p5;

    @SerializedName("p11")
    private int p11;

    @SerializedName("p12")
    private int p12;

    @SerializedName("premiumText")
    private String premiumText;

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getP3() {
        return p3;
    }

    public String getP4() {
        return p4;
    }

    public String getP5() {
        return p5;
    }

    public int getP11() {
        return p11;
    }

    public int getP12() {
        return p12;
    }

    public String getPremiumText() {
        return premiumText;
    }
}
