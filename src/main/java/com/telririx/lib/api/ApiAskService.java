/*
 * Declares the Retrofit endpoints the library calls. Each method maps to one relative path,
 * resolved against the base URL of whatever Retrofit instance creates this interface, and returns
 * an unexecuted Call whose response body is converted to the named bean. Order, address and
 * order-detail endpoints come in two parallel sets: temp/user paths selected by a {project} path
 * segment, and user/auth paths that take no project. Query maps are appended to the URL, while
 * field maps travel as a form body, which is why those methods carry @FormUrlEncoded. Nothing is
 * sent until the caller runs execute or enqueue on the returned Call.
 */
package com.telririx.lib.api;

import com.telririx.lib.bean.AliOssAuthStsTokenBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.bean.IdphotoPrintListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.QiyuCustomerOnlineBean;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.bean.WithdrawBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiAskService {

    /**
     * The project name becomes the project query parameter; a null value leaves the parameter out
     * of the URL.
     */
    @GET("config/v1/project/info")
    Call<ProjectInfoBean> getProjectConfig(
            @Query("project") String project
    );

    /**
     * project fills the {project} segment and must not be null; every qMap entry becomes a query
     * parameter even on this POST, and a null key or value makes Retrofit throw when the request
     * is built.
     */
    @POST("comm/v1/user/{project}/login")
    Call<UserLoginBean> userLogin(
            @Path("project") String project,
            @QueryMap Map<String, String> qMap
    );

    @GET("comm/v1/express/lists")
    Call<ExpressListsBean> expressLists();

    /**
     * The user/auth counterpart is createUserOrder, which sends its data as form fields instead of
     * query parameters and has no project segment.
     */
    @POST("comm/v1/temp/user/{project}/order/create")
    Call<CreateOrderBean> createOrder(
            @Path("project") String project,
            @QueryMap Map<String, String> qMap
    );

    @FormUrlEncoded
    @POST("comm/v1/temp/user/{project}/addr/update")
    Call<IdphotoUpdateAddrBean> idphotoUpdateAddr(
            @Path("project") String project,
            @FieldMap Map<String, String> fields
    );

    /**
     * The long id is written into the query string as its decimal text, so ids beyond the int
     * range keep every digit.
     */
    @GET("comm/v1/temp/user/order/details")
    Call<OrderDetailsBean> orderDetails(
            @Query("id") long id
    );

    /**
     * Shares OrderPrintInfoBean as its response type with updateUserOrderInfo; this one picks the
     * order's project through the path segment.
     */
    @FormUrlEncoded
    @POST("comm/v1/temp/user/{project}/order/update")
    Call<OrderPrintInfoBean> updateOrderInfo(
            @Path("project") String project,
            @FieldMap Map<String, String> fields
    );

    @GET("comm/v1/idphoto/lists")
    Call<IdphotoListsBean> idphotoLists();

    @GET("comm/v1/idphoto/print/lists")
    Call<IdphotoPrintListsBean> idphotoPrintLists();

    @GET("comm/v1/idphoto/color/lists")
    Call<IdphotoColorListsBean> idphotoColorLists();

    @GET("tool/city/lists")
    Call<CityListsBean> cityLists();

    /**
     * Both payWay and merchant are substituted into the path, so together they decide which
     * endpoint is reached; Retrofit URL-encodes them by default.
     */
    @GET("comm/v1/pay/{payWay}/{merchant}/info")
    Call<PayUrlBean> payUrl(
            @Path("payWay") String payWay,
            @Path("merchant") String merchant,
            @QueryMap Map<String, String> qMap
    );

    @GET("comm/v1/user/auth/exit/login")
    Call<CommonBean> signOut();

    /**
     * mobile and token go in the query string even on this POST, so both appear in the request
     * URL.
     */
    @POST("comm/v1/user/auth/binding")
    Call<UserBindingInfoBean> userBinding(
            @Query("mobile") String mobile,
            @Query("token") String token
    );

    /**
     * Same response type as userLogin and userStart, but this one sends its map as a form body
     * rather than as query parameters.
     */
    @FormUrlEncoded
    @POST("comm/v1/user/{project}/session")
    Call<UserLoginBean> userSession(
            @Path("project") String project,
            @FieldMap Map<String, String> fMap
    );

    @POST("comm/v1/user/{project}/start")
    Call<UserLoginBean> userStart(
            @Path("project") String project,
            @QueryMap Map<String, String> qMap
    );

    @GET("comm/v1/idphoto/careme/strategy")
    Call<IdphotoStrategyBean> idphotoStrategys(
            @Query("type") String type
    );

    /**
     * project selects the path and fMap forms the body; the leading comma on the second parameter
     * is only layout.
     */
    @FormUrlEncoded
    @POST("config/v1/obs/aliyun/{project}/token")
    Call<AliOssAuthStsTokenBean> aliStsToken(
            @Path("project") String project
            , @FieldMap Map<String, String> fMap
    );

    @GET("config/v1/qiyu/online")
    Call<QiyuCustomerOnlineBean> customerOnline();

    @GET("comm/v1/user/auth/withdraw")
    Call<WithdrawBean> withdraw();

    @FormUrlEncoded
    @POST("comm/v1/user/auth/feedback")
    Call<CommonBean> userFeedback(
            @FieldMap Map<String, String> fMap
    );

    /**
     * User/auth counterpart of orderDetails, returning the same OrderDetailsBean.
     */
    @GET("comm/v1/user/order/details")
    Call<OrderDetailsBean> orderUserDetails(
            @Query("id") long id
    );

    @FormUrlEncoded
    @POST("comm/v1/user/auth/order/update")
    Call<OrderPrintInfoBean> updateUserOrderInfo(
            @FieldMap Map<String, String> fields
    );

    @FormUrlEncoded
    @POST("comm/v1/user/auth/order/create")
    Call<CreateOrderBean> createUserOrder(
            @FieldMap Map<String, String> fields
    );

    /**
     * The only method with a header map: each entry becomes a request header sent with the form
     * fields, and a null key or value is rejected.
     */
    @FormUrlEncoded
    @POST("comm/v1/user/auth/addr/update")
    Call<IdphotoUpdateAddrBean> updateUserAddr(
            @FieldMap Map<String, String> fields
            ,@HeaderMap Map<String,String> headers
    );
}
