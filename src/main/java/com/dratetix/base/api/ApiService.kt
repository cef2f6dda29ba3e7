/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation; every method
 * returns an RxJava Observable of the raw ResponseBody, so decoding the reply is up to whoever
 * subscribes. No request is sent until that Observable is subscribed. Paths are relative to the
 * Retrofit base URL, except for the two @Url methods, which take a full address at call time.
 * Kotlin default arguments fill in omitted values, so list(3, 1) requests
 * product/list/3?pageNumber=1&pageSize=6.
 */
package com.dratetix.base.api

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * description :api接口
 *
 */
interface ApiService {
    @FormUrlEncoded
    @POST("member/login")
        fun login(
                @Field("username") username: String,
                @Field("password") password: String): Observable<ResponseBody>

    /**
     * 获取注册验证码
     */
    @FormUrlEncoded
    @POST("sms/getRegisterCode")
        fun getRegisterCode(
                @Field("phone") mobile: String): Observable<ResponseBody>

    /**
     * 注册提交
     */
    @FormUrlEncoded
    @POST("member/register/submit")
        fun register(
                @Field("mobile") mobile: String,
                @Field("password") password: String? = null,
                @Field("code") code: String,
                @Field("wxOpenId") wxOpenId: String? = null
    ): Observable<ResponseBody>

    /**
     *  用户信息
     */
    @GET("member/info")
        fun info(): Observable<ResponseBody>

    /**
     * 特产列表
     */
    @GET("product/list/{id}")
        fun list(@Path("id") id: Int, @Query("pageNumber") pageNumber: Int, @Query("pageSize") pageSize: Int = 6): Observable<ResponseBody>

    /**
     *  验证码
     */
    @GET("member/sms/getUpdatePhoneCode")
        fun code(@Query("phone") phone: String): Observable<ResponseBody>

    /**
     * 收货地址列表
     */
    @GET("member/receiver/list")
        fun addressList(@Query("pageNumber") pageNumber: Int, @Query("pageSize") pageSize: Int = 20): Observable<ResponseBody>

    /**
     * Passes the receiver id as the query parameter id; getDefault below takes no argument and
     * uses a different path.
     */
    @GET("member/receiver/default")
        fun default_(@Query("id") id: String): Observable<ResponseBody>

    /**
     * 获取默认地址
     */
    @GET("member/receiver/getDefault")
        fun getDefault(): Observable<ResponseBody>

    /**
     * 上传图片
     */
    @Multipart
    @POST("upload/images")
        fun uploadFiles(@Part("path") description: RequestBody, @Part params: MutableList<MultipartBody.Part>): Observable<ResponseBody>

    @Multipart
    @POST("upload/images")
        fun uploadFiles(@Part("path") description: RequestBody, @Part file: MultipartBody.Part): Observable<ResponseBody>

    /**
     * 删除收货地址
     */
    @FormUrlEncoded
    @POST("member/receiver/delete")
        fun delete(@Field("id") id: String): Observable<ResponseBody>

    @GET
        fun wxAccessToken(@Url url: String, @QueryMap map: Map<String, String>): Observable<ResponseBody>

    /**
     * Also takes a full URL; the two identifiers are appended as the access_token and openid query
     * parameters.
     */
    @GET
        fun wxUserinfo(@Url url: String, @Query("access_token") access_token: String, @Query("openid") openid: String): Observable<ResponseBody>

    /**
     * 收货地址标签
     */
    @GET("member/receiver/getAllLabel")
        fun getLable(): Observable<ResponseBody>

    /**
     * 保存收货地址
     */
    @FormUrlEncoded
    @POST("member/receiver/save")
        fun saveAddress(@Field("consignee") consignee: String,
                        @Field("phone") phone: String,
                        @Field("address") address: String,
                        @Field("areaId") areaId: String,
                        @Field("isDefault") isDefault: Boolean,
                        @Field("labelName") labelName: String? = null,
                        @Field("labelId") labelId: Int? = null
    ): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("member/receiver/update")
        fun updateAddress(@Field("id") id: String,
                          @Field("consignee") consignee: String,
                          @Field("phone") phone: String,
                          @Field("address") address: String,
                          @Field("areaId") areaId: String,
                          @Field("isDefault") isDefault: Boolean,
                          @Field("labelName") labelName: String? = null,
                          @Field("labelId") labelId: Int? = null
    ): Observable<ResponseBody>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("member/password/forgetPwd")
        fun forgetPwd(@Field("phone") phone: String,
                      @Field("smsCode") smsCode: String,
                      @Field("password") password: String
    ): Observable<ResponseBody>

    /**
     * 订单数量
     */
    @GET("member/counts")
        fun counts(): Observable<ResponseBody>

    /**
     * 根据id登陆
     */
    @GET("member/wxLogin")
        fun wxLogin(@Query("openId") openId: String): Observable<ResponseBody>

    /**
     * Posts a single form field, receiverId, to member/submitRubbish.
     */
    @FormUrlEncoded
    @POST("member/submitRubbish")
        fun mGarbage(@Field("receiverId") receiverId: String): Observable<ResponseBody>

    /**
     * 夜市时间
     */
    @GET("setting/getNightMarketTime")
        fun nmTime(): Observable<ResponseBody>

    /**
     * 商品分类
     */
    @GET("product_category/root")
        fun root(): Observable<ResponseBody>

    /**
     * 返回购物车信息
     */
    @GET("member/cart/add")
        fun addCar(@Query("proId") proId: String): Observable<ResponseBody>

    /**
     * 当前购物车信息
     */
    @GET("cart/get_current")
        fun getCurrent(): Observable<ResponseBody>

}
