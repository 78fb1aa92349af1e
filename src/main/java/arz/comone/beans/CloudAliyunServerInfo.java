package arz.comone.beans;

import java.io.Serializable;

/**
 * One OSS (cloud storage) server entry for an order: where to connect, which bucket holds the
 * recordings and the key pair to sign requests with.
 */
public class CloudAliyunServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String endpoint;    // OSS 访问地址
    private String bucket_name;    // 存储空间名
    private String access_key_id;
    private String access_key_secret;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getAccess_key_id() {
        return access_key_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public String getAccess_key_secret() {
        return access_key_secret;
    }

    public void setAccess_key_secret(String access_key_secret) {
        this.access_key_secret = access_key_secret;
    }

    /**
     * The key secret is left out, since callers log this text.
     */
    @Override
    public String toString() {
        return "CloudAliyunServerInfo{" +
                "endpoint='" + endpoint + '\'' +
                ", bucket_name='" + bucket_name + '\'' +
                ", access_key_id='" + access_key_id + '\'' +
                '}';
    }
}
