/*
 * Declares the Retrofit endpoints of the backend; each method posts form-encoded fields to a
 * script path that is resolved against the base URL of the client built in ApiClient. Almost every
 * call identifies the device by the "uuid" field, and replies are parsed into User,
 * PremiumObjects, VerifySub or lists of Fortunes. Calling a method only builds a Call, and nothing
 * is sent until it is executed or enqueued.
 */
package com.fenrino.fenrino;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RegisterApi {

    @FormUrlEncoded
    @POST("register.php")
    Call<User> createUser(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("getprofile.php")
    Call<User> getProfile(@Field("uuid") String android_id);

    /**
     * Hits the same script with the same fields as getStatus; they differ only in the Java name.
     */
    @FormUrlEncoded
    @POST("getstatus.php")
    Call<PremiumObjects> getPremiumContent(@Field("uuid") String android_id, @Field("os") String os);

    @FormUrlEncoded
    @POST("getspecialfortunecount.php")
    Call<User> getSpecialCount(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("special.php")
    Call<User> getDiscount(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("updateprofile.php")
    Call<User> updateProfile(@Field("name") String name, @Field("surname") String surname, @Field("gender") String gender, @Field("relationship") String relationship, @Field("dateofbirth") String dateofbirth, @Field("uuid") String android_id);

    /**
     * The path carries an empty "uuid" query parameter, while the real uuid travels as a form
     * field in the body.
     */
    @FormUrlEncoded
    @POST("sendfortune.php?uuid=")
    Call<User> sendFortune(@Field("name") String name, @Field("surname") String surname, @Field("gender") String gender, @Field("relationship") String relationship, @Field("dateofbirth") String dateofbirth, @Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("sendfortunequestion.php?uuid=")
    Call<User> sendFortuneQuestion(@Field("name") String name, @Field("surname") String surname, @Field("gender") String gender, @Field("relationship") String relationship, @Field("dateofbirth") String dateofbirth, @Field("question") String question,@Field("image1") String image1, @Field("image2") String image2, @Field("image3") String image3, @Field("uuid") String android_id);

    /**
     * Same script and fields as sendFortuneQuestion, plus an "orderid" field.
     */
    @FormUrlEncoded
    @POST("sendfortunequestion.php?uuid=")
    Call<User> sendQuestionInDetail(@Field("name") String name, @Field("surname") String surname, @Field("gender") String gender, @Field("relationship") String relationship, @Field("dateofbirth") String dateofbirth, @Field("question") String question,@Field("image1") String image1, @Field("image2") String image2, @Field("image3") String image3, @Field("orderid") String orderid, @Field("uuid") String android_id);

    /**
     * The path also carries an empty "cr" query parameter.
     */
    @FormUrlEncoded
    @POST("buycreditquestion.php?cr=")
    Call<User> buySpecialFortuneCredit(@Field("cr") int credit, @Field("productId") String productId, @Field("purchaseToken") String purchaseToken, @Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("getfortunes.php")
    Call<List<Fortunes>> getFortunes(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("getfortunedetail.php?orderid=")
    Call<List<Fortunes>> getFortunesDetails(@Field("orderid") String orderId, @Field("uuid") String android_id);

    /**
     * Shares its path with getCredits but also sends an "adid" field.
     */
    @FormUrlEncoded
    @POST("getcreditsa.php")
    Call<User> getCreditMainPage(@Field("uuid") String android_id, @Field("adid") String adid);

    @FormUrlEncoded
    @POST("getcreditsa.php")
    Call<User> getCredits(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("adscredit.php")
    Call<User> adsCredit(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("buycredit.php?cr=")
    Call<User> buyCredit(@Field("cr") int credit, @Field("productId") String id, @Field("purchaseToken") String token, @Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("verifysubs.php")
    Call<VerifySub> verifySub(@Field("uuid") String android_id, @Field("token") String token, @Field("product_id") String id);

    @FormUrlEncoded
    @POST("fortunedelete.php")
    Call<User> deleteFortune(@Field("uuid") String android_id, @Field("id") String orderId);

    /**
     * The only endpoint here that sends no uuid; the comment is tied to the fortune id alone.
     */
    @FormUrlEncoded
    @POST("addcomment.php")
    Call<User> addComment(@Field("fortuneid") String orderId, @Field("rating") int rating, @Field("comment") String comment);

    /**
     * The reply is parsed as a list of Fortunes even though this call updates the push token.
     */
    @FormUrlEncoded
    @POST("pushupdate.php?pushtoken=")
    Call<List<Fortunes>> updatePushToken(@Field("pushtoken") String pushToken, @Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("getrefcode.php")
    Call<User> getRefCode(@Field("uuid") String android_id);

    @FormUrlEncoded
    @POST("redeemcode.php")
    Call<User> redeemCode(@Field("uuid") String android_id, @Field("code") String code);

    @FormUrlEncoded
    @POST("getstatus.php")
    Call<PremiumObjects> getStatus(@Field("uuid") String android_id, @Field("os") String os);



}
