/*
 * Gson model of one user record: paid flag, credit, a day value, a share message and link, the
 * profile fields, an id and a promotion status. Each field is filled from the JSON key in its
 * annotation. Every field except promotionStatus is held as a String, so callers get credit and
 * today as text and must parse them. A key missing from the response leaves its String null and
 * promotionStatus 0, because Gson keeps the field's default.
 */
package com.fenrino.fenrino;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("ispaid")
    private String ispaid;

    @SerializedName("credit")
    private String credit;

    @SerializedName("today")
    private String today;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    @SerializedName("name")
    private String name;

    @SerializedName("surname")
    private String surname;

    @SerializedName("gender")
    private String gender;

    @SerializedName("relationship")
    private String relationship;

    @SerializedName("dateofbirth")
    private String dateofbirth;

    @SerializedName("mid")
    private String mid;

    /**
     * Read as an int, unlike the other fields, so callers can compare it directly without parsing
     * text.
     */
    @SerializedName("promotionStatus")
    private int promotionStatus;

    public String getIspaid() {
        return ispaid;
    }

    public String getCredit() {
        return credit;
    }

    public String getToday() {
        return today;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getGender() {
        return gender;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public String getMid() {
        return mid;
    }

    public int getPromotionStatus() {
        return promotionStatus;
    }
}
