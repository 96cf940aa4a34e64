/*
 * Declares the server endpoints as a Retrofit interface; each method returns a Call that the
 * caller executes or enqueues. POST methods marked @FormUrlEncoded send their @Field arguments as
 * a form body, and the GET methods put uid into the path. A leading "/" makes each path resolve
 * against the host of the base URL, replacing any path the base URL has. ResponseBody results give
 * the raw body, and the other result types are converted from the body by the Retrofit instance's
 * converter.
 */
package com.garvero.pro.Rest;

import com.garvero.pro.History.getHistory;
import com.garvero.pro.Home.currentJob;
import com.garvero.pro.NewJob.getAddinJob;
import com.garvero.pro.NewJob.getJob;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("/team/signin")
    Call<ResponseBody> doLogin(@Field("email") String email, @Field("password") String password);

    /**
     * The uid is URL-encoded into the {uid} segment.
     */
    @GET("/team/deposit/{uid}")
    Call<ResponseBody> getDepo(@Path("uid") String uid);

    @GET("/team/rating/{uid}")
    Call<ResponseBody> getRating(@Path("uid") String uid);

    @FormUrlEncoded
    @POST("/team/update_profile")
    Call<ResponseBody> updateProf(@Field("uid") String uid, @Field("username") String username, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/team/forgot_password")
    Call<ResponseBody> sendForget(@Field("email") String email, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/team/change_password")
    Call<ResponseBody> updatePass(@Field("uid") String uid, @Field("password") String password);

    @FormUrlEncoded
    @POST("/team/new_job")
    Call<getJob> newJob(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/team/job_history")
    Call<getHistory> histJob(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/team/current_job")
    Call<currentJob> currentJob(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/member/review")
    Call<ResponseBody> sendReview(@Field("uid") String uid, @Field("id_booking") Integer id, @Field("review") String review, @Field("rating") Float rating);

    @FormUrlEncoded
    @POST("/team/register_device")
    Call<ResponseBody> doRegDev(@Field("uid") String uid, @Field("token") String device);

    @FormUrlEncoded
    @POST("/team/additional_job")
    Call<getAddinJob> additionJob(@Field("uid") String uid, @Field("id_booking") String idBooking);

    @FormUrlEncoded
    @POST("/team/pick_order")
    Call<ResponseBody> pickOrder(@Field("uid") String uid, @Field("id_booking") Integer idBooking);

    @FormUrlEncoded
    @POST("/team/finish_job")
    Call<ResponseBody> finishJob(@Field("uid") String uid, @Field("id_booking") String idBooking);

}
