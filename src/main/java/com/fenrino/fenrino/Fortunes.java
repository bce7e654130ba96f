/*
 * Gson-mapped record of one order or message entry from the server, with each field bound to the
 * JSON key in its SerializedName. replied, isRead and isQuestion are read by ListAdapter as 0/1
 * flags. uuid is public, has no getter and is set by the constructor.
 */
package com.fenrino.fenrino;

import com.google.gson.annotations.SerializedName;

public class Fortunes {
    @SerializedName("orderid")
    private String orderid;

    @SerializedName("createDate")
    private String createDate;

    @SerializedName("replied")
    private int replied;

    @SerializedName("isRead")
    private int isRead;

    @SerializedName("reply")
    private String reply;

    @SerializedName("isQuestion")
    private int isQuestion;

    @SerializedName("rating")
    private int rating;

    @SerializedName("uuid")
    public String uuid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getReplied() {
        return replied;
    }

    public void setReplied(int replied) {
        this.replied = replied;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public int getIsQuestion() {
        return isQuestion;
    }

    public void setIsQuestion(int isQuestion) {
        this.isQuestion = isQuestion;
    }

    /**
     * There is no no-argument constructor, so instances Gson builds from JSON take uuid from the
     * payload rather than from this constructor.
     */
    public Fortunes (String uuid){
        this.uuid = uuid;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
