package arz.comone.ui.cloud.aliyun;

import android.net.Uri;

import arz.comone.AppComOne;
import arz.comone.beans.CloudAliyunServerInfo;
import arz.comone.utils.Llog;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

/**
 * OSS client for one cloud server entry (endpoint and key pair). The bucket is given per call, so
 * the same client serves every bucket reachable with that key pair. The *Sync calls block: run them
 * off the main thread.
 */
public class AliyunManager {

    /** Recordings are stored as "device_id/yyyy-MM-dd/timestamp/object". */
    private static final String DELIMITER = "/";

    private final CloudAliyunServerInfo serverInfo;
    private OSS oss;

    public AliyunManager(CloudAliyunServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * The client is made on first use. An endpoint without a scheme gets "http://" from the SDK.
     */
    public synchronized OSS getOss() {
        if (oss == null) {
            OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                    serverInfo.getAccess_key_id(), serverInfo.getAccess_key_secret());
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            // The SDK sends this as the Host header of an address endpoint ("http://127.0.0.1:8090"), which gets none else.
            conf.setIpWithHeader(Uri.parse(serverInfo.getEndpoint()).getAuthority());
            oss = new OSSClient(AppComOne.getInstance(), serverInfo.getEndpoint(), credentialProvider, conf);
            Llog.debug("创建OSS客户端：" + serverInfo);
        }
        return oss;
    }

    /**
     * Lists the recording folders of one device on one day: the common prefixes directly below
     * "deviceID/day/", e.g. "d1/2017-01-02/1483326245/".
     *
     * @param deviceID 设备id
     * @param day      日期目录 yyyy-MM-dd（UTC）
     * @param bucketName bucket
     * @param marker   上一页的 NextMarker，列出其后的目录；null 从头列出
     * @param maxKeys  最多返回数量
     */
    public ListObjectsResult listFoldersSync(String deviceID, String day, String bucketName, String marker, int maxKeys) throws ClientException, ServiceException {
        ListObjectsRequest request = new ListObjectsRequest(bucketName);
        request.setPrefix(deviceID + DELIMITER + day + DELIMITER);
        request.setDelimiter(DELIMITER);
        request.setMarker(marker);
        request.setMaxKeys(maxKeys);
        ListObjectsResult result = getOss().listObjects(request);
        Llog.debug("罗列目录：" + request.getPrefix() + " @" + bucketName + " 数量：" + result.getCommonPrefixes().size());
        return result;
    }

    /**
     * Lists the objects whose key starts with the prefix, at every depth (no delimiter).
     */
    public ListObjectsResult listObjsSync(String prefix, String bucketName, int maxKeys) throws ClientException, ServiceException {
        ListObjectsRequest request = new ListObjectsRequest(bucketName);
        request.setPrefix(prefix);
        request.setMaxKeys(maxKeys);
        ListObjectsResult result = getOss().listObjects(request);
        Llog.debug("罗列对象：" + prefix + " @" + bucketName + " 数量：" + result.getObjectSummaries().size());
        return result;
    }

    /** The SDK's presigned URL, with the endpoint's port, which the SDK leaves out, put back. */
    public String presignConstrainedObjectURL(String bucketName, String objKey, long expiredTimeInSeconds) throws ClientException {
        String url = getOss().presignConstrainedObjectURL(bucketName, objKey, expiredTimeInSeconds);
        int port = Uri.parse(serverInfo.getEndpoint()).getPort();
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return port < 0 ? url : url.substring(0, hostEnd) + ":" + port + url.substring(hostEnd);
    }

    public DeleteObjectResult deleteObjSync(String bucketName, String objKey) throws ClientException, ServiceException {
        return getOss().deleteObject(new DeleteObjectRequest(bucketName, objKey));
    }
}
