/*
 * Holds one bucket's temporary storage credentials, with its endpoint, bucket name and URL prefix,
 * as plain get and set pairs that do no checks and derive no values.
 */
package com.telririx.lib.bean;

/**
 * A storage token for one bucket: expiration in epoch seconds, tempExpireIn the lifetime of a
 * temporary URL in seconds, baseUrl the public prefix of the object keys.
 */
public class AliOssStsTokenBean {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    private String bucket;
    private String baseUrl;
    /**
     * A primitive long, so an absent expiration reads as 0; since it is in epoch seconds, compare
     * it with System.currentTimeMillis() / 1000, not with raw milliseconds.
     */
    private long expiration;
    /**
     * A boxed Integer, unlike expiration, so it stays null when the reply leaves it out.
     */
    private Integer tempExpireIn;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * May return null, and unboxing that straight into an int throws NullPointerException.
     */
    public Integer getTempExpireIn() {
        return tempExpireIn;
    }

    public void setTempExpireIn(Integer tempExpireIn) {
        this.tempExpireIn = tempExpireIn;
    }
}
