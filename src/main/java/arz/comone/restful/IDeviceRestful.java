/*
 * Declares the HTTP calls the app makes to its server as a Retrofit interface, which UUService
 * turns into a working client. Every method except uploadImage POSTs a UURequest as the JSON body
 * to a path relative to the base URL that UUService sets. Each returns an RxJava Observable that
 * sends its request only once subscribed and emits the decoded UUResponse; its type argument tells
 * Gson how to read the payload. uploadImage instead sends a multipart part to a full URL and
 * yields the body as a String, so it needs the scalars converter from createStringService.
 * getPayBill yields a raw JsonObject.
 */
package arz.comone.restful;

import arz.comone.beans.AlarmInfoRest;
import arz.comone.beans.AppInfoJson;
import arz.comone.beans.BeanCheckWatchList;
import arz.comone.beans.BeanCustomer;
import arz.comone.beans.ClientVersionJson;
import arz.comone.beans.CloudAliyunServerInfo;
import arz.comone.beans.CloudCheckPayResult;
import arz.comone.beans.CloudOrderBean;
import arz.comone.beans.DistortionBean;
import arz.comone.beans.FaceAddFaceDetectBean;
import arz.comone.beans.FaceAddPersonBean;
import arz.comone.beans.FaceGroupBean;
import arz.comone.beans.GetGifFileListBean;
import arz.comone.beans.P2PPathState;
import arz.comone.beans.UserJson;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.ui.cloud.MealSetBean;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit API
 */
public interface IDeviceRestful {

    /**
     * Login
     *
     * @param request Request data
     * @return Response data
     */
    @POST("system/Index!Login.action")
    Observable<UUResponse<UserJson>> login(@Body UURequest request);

    /**
     * Register account.
     *
     * @param request
     * @return
     */
    @POST("system/Index!Register.action")
    Observable<UUResponse<BeanCustomer>> register(@Body UURequest request);

    /**
     * Get account.
     *
     * @param request
     * @return
     */
    @POST("system/Customer!Show.action")
    Observable<UUResponse<BeanCustomer>> getCustomerInfo(@Body UURequest request);

    /**
     * Send the email verification code.
     *
     * @param request
     * @return
     */
    @POST("system/Customer!SendMailCode.action")
    Observable<UUResponse> getEmailVerifyCode(@Body UURequest request);


    /**
     * Reset the password.
     *
     * @param request
     * @return
     */
    @POST("system/Index!ResetPassword.action")
    Observable<UUResponse> resetPassword(@Body UURequest request);

    /**
     * Unlike deviceRelationLoad, which wraps devices in a RowsObjBean, this call decodes the
     * payload straight into a list of ViewDeviceJson.
     */
    @POST("system/DeviceRelation!GetNew.action")
    Observable<UUResponse<List<ViewDeviceJson>>> getNewBindDevice(@Body UURequest request);


    /**
     * New bind (ID).
     *
     * @param request
     * @return
     */
    @POST("system/Device!AppBindDevice.action")
    Observable<UUResponse<ViewDeviceJson>> bindNewDeviceViaID(@Body UURequest request);


    /**
     * New bind (MD5).
     *
     * @param request
     * @return
     */
    @POST("system/DeviceRelation!ReqBind.action")
    Observable<UUResponse<ViewDeviceJson>> bindNewDeviceViaMD5(@Body UURequest request);


    /**
     * Share the device to others.
     *
     * @param request
     * @return
     */
    @POST("system/DeviceRelation!Create.action")
    Observable<UUResponse> shareDeviceViaPhone(@Body UURequest request);


    /**
     * Rename the special device.
     *
     * @param request
     * @return
     */
    @POST("system/Device!ModifyCamera.action")
    Observable<UUResponse> renameDevice(@Body UURequest request);


    /**
     * Authorize or share the device permission to others.
     *
     * @param request
     * @return
     */
    @POST("system/DeviceRelation!ModifyRuthority.action")
    Observable<UUResponse> deviceRelationModifyRuthority(@Body UURequest request);


    /**
     * Delete the special device of the special user.
     *
     * @param request
     * @return
     */
    @POST("system/DeviceRelation!Delete.action")
    Observable<UUResponse> deviceRelationDelete(@Body UURequest request);


    /**
     * Get all the devices list for account.
     *
     * @param request
     * @return
     */
    @POST("system/DeviceRelation!Load.action")
    Observable<UUResponse<RowsObjBean<ViewDeviceJson>>> deviceRelationLoad(@Body UURequest request);


    /**
     * Get the account p2p path.
     *
     * @param request
     * @return
     */
    @POST("system/Customer!GetP2pPath.action")
    Observable<UUResponse<P2PPathState>> getP2PPathState(@Body UURequest request);


    /**
     * Check the latest app version.
     *
     * @param request
     * @return
     */
    @Deprecated
    @POST("system/ClientVersion!GetClientVersion.action")
    Observable<UUResponse<AppInfoJson>> checkAppVersion(@Body UURequest request);


    /**
     * Check the new version of the device
     *
     * @param request
     * @return
     */
    @POST("system/Device!GetLatestVersion.action")
    Observable<UUResponse<ClientVersionJson>> checkDeviceLatestVersion(@Body UURequest request);


    /**
     * Check whether upgrade the device or not.
     *
     * @param request
     * @return
     */
    @POST("system/Device!UpgradeStatus.action")
    Observable<UUResponse<Integer>> checkDeviceUpgradeStatus(@Body UURequest request);


    /**
     * Upload an image to the given url.
     *
     * @param url
     * @param part
     * @return
     */
    @Multipart
    @POST
    Observable<String> uploadImage(@Url String url, @Part MultipartBody.Part part);


    /**
     * Cloud storage status comes back as a list of CloudOrderBean, while getCloudDeviceList below
     * returns ViewDeviceJson device records instead.
     */
    @POST("system/Device!SearchDeviceStoreCloudStatus.action")
    Observable<UUResponse<List<CloudOrderBean>>> getCloudDeviceInfo(@Body UURequest request);


    @POST("system/Device!SearchStoreCloudStatusID.action")
    Observable<UUResponse<List<ViewDeviceJson>>> getCloudDeviceList(@Body UURequest request);


    @Deprecated
    @POST("system/Device!SearchStoreCloudStatus.action")
    Observable<UUResponse<ViewDeviceJson>> getCloudDeviceStatus(@Body UURequest request);


    /**
     * The payload decodes into MealSetBean from the cloud UI package, so that bean's field names
     * must follow the server JSON for Gson to fill them.
     */
    @POST("system/Device!SearchMealSet.action")
    Observable<UUResponse<MealSetBean>> getCloudMealSet(@Body UURequest request);


    /**
     * Returns the cloud storage server addresses as a list, one CloudAliyunServerInfo per entry.
     */
    @POST("system/Device!GetCloudStoreAddrCc.action")
    Observable<UUResponse<List<CloudAliyunServerInfo>>> getCloudAddrs(@Body UURequest request);


    /**
     * This call and buyCloudUseCard share CloudCheckPayResult as their payload type, so one
     * handler can read either outcome.
     */
    @POST("system/Device!PayResult.action")
    Observable<UUResponse<CloudCheckPayResult>> checkPayResult(@Body UURequest request);


    @POST("system/Device!ModifyStoreCloudTime.action ")
    Observable<UUResponse<CloudCheckPayResult>> buyCloudUseCard(@Body UURequest request);


    @Deprecated
    @POST("system/Device!ConverPay.action")
    Observable<UUResponse<ViewDeviceJson>> getConverPayInfo(@Body UURequest request);


    /**
     * Returns the bare JsonObject with no UUResponse envelope, so the caller must read any fields
     * by hand rather than through a typed bean.
     */
    @POST("system/Device!Pay.action")
    Observable<JsonObject> getPayBill(@Body UURequest request);


    /**
     * This path and getWatchList use the device/ prefix instead of system/. Both still resolve
     * against the same base URL.
     */
    @POST("device/DeviceRelation!GetSCode.action")
    Observable<UUResponse<String>> getShareCode(@Body UURequest request);


    /**
     * A raw UUResponse carries no type argument, so callers get no typed payload from it. The same
     * holds for the other untyped calls, such as renameDevice and uploadFeedback.
     */
    @POST("system/DeviceRelation!UseSCode.action")
    Observable<UUResponse> getShareDeviceByCode(@Body UURequest request);


    @POST("system/Customer!SearchDeviceFishArgument.action")
    Observable<UUResponse<DistortionBean>> getFishArgument(@Body UURequest request);


    /**
     * Creating a detection group and adding a person both decode into FaceAddPersonBean.
     */
    @POST("system/Customer!CreateDetectGroup.action")
    Observable<UUResponse<FaceAddPersonBean>> createFaceDetectGroup(@Body UURequest request);


    @POST("system/Customer!AddDetectPerson.action")
    Observable<UUResponse<FaceAddPersonBean>> addFacePerson(@Body UURequest request);

    @POST("system/Customer!AddDetectFace.action")
    Observable<UUResponse<FaceAddFaceDetectBean>> addDetectFace(@Body UURequest request);

    /**
     * The response is untyped, so only the outcome of the change reaches the caller, not the
     * modified person.
     */
    @POST("system/Customer!ModifyDetectPerson.action")
    Observable<UUResponse> modifyDetectPerson( @Body UURequest request);

    @POST("system/Customer!QueryDetect.action")
    Observable<UUResponse<FaceGroupBean>> getFaceGroup(@Body UURequest request);

    /**
     * Deletion decodes into FaceAddFaceDetectBean, the same type addDetectFace uses.
     */
    @POST("system/Customer!DeleteDetectPerson.action")
    Observable<UUResponse<FaceAddFaceDetectBean>> deleteDetectPerson(@Body UURequest request);


    /**
     * Plain and face alarms share the AlarmInfoRest list type and differ only in the endpoint they
     * call.
     */
    @POST("system/Device!GetDeviceAlarm.action")
    Observable<UUResponse<List<AlarmInfoRest>>> getAlarmInfo(@Body UURequest request);

    @POST("system/Device!GetDeviceFaceAlarm.action")
    Observable<UUResponse<List<AlarmInfoRest>>> getFaceAlarmInfo(@Body UURequest request);


    /**
     * The result is decoded as a GetGifFileListBean rather than a bare list.
     */
    @POST("system/Device!TAMGet.action")
    Observable<UUResponse<GetGifFileListBean>> getTAMInfos(@Body UURequest request);


    @POST("device/Device!WSReport.action")
    Observable<UUResponse<BeanCheckWatchList>> getWatchList(@Body UURequest request);


    /**
     * Like getShareDeviceByCode, this returns an untyped UUResponse.
     */
    @POST("system/FeedBack!Create.action")
    Observable<UUResponse> uploadFeedback(@Body UURequest request);
}
