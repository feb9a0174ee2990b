/*
 * Static helpers wrap the Alibaba Cloud OSS Android SDK for three separately cached clients,
 * labelled img, data and base64, each built lazily from an STS token bean. The image client
 * uploads, signs URLs, deletes and moves objects in and out of archive storage. The data client
 * appends, reads, inspects and signs URLs for objects. The base64 client uploads, downloads,
 * deletes and checks objects. Every asynchronous call maps SDK failures onto the class's error
 * codes and reports them through the caller's callback, and a recognised expired-token error
 * clears the matching cached client so that the next call with a fresh bean builds a new one.
 */
package com.telririx.first.idphoto.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.RestoreObjectRequest;
import com.alibaba.sdk.android.oss.model.RestoreObjectResult;
import com.alibaba.sdk.android.oss.model.StorageClass;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.callback.OSSHandleCallback;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and shared by every caller: the three cached clients, one
 * ClientConfiguration, the list of expired-token error codes and one Handler.
 */
public class OssUtils {
    /**
     * Each cached client keeps the credentials it was built with until clearOss nulls it; passing
     * a newer token bean has no effect while a client is cached.
     */
    private static OSS imgOss;
    private static OSS dataOss;
    private static OSS base64Oss;

    /**
     * These are codes of this class passed to OSSHandleCallback.onFailure, not HTTP statuses;
     * NOT_NETWORK_ERR marks a client-side SDK error and shares its value with the HTTP 403 that
     * the handlers test separately.
     */
    public static final int NOT_NETWORK_ERR=403;
    public static final int NOT_EXIT_FILE_ERR=404;
    public static final int COMMON_ERR=400;
    public static final int TOKEN_EXPIRED_ERR=500;

    /**
     * Lower-case OSS error codes that the failure handlers treat as a dead token when they arrive
     * with HTTP 403; handlers lower-case the service error code before the lookup, so matching
     * ignores case.
     */
    private static List<String> expireds=new ArrayList<>();
    static {
        expireds.add("accessdenied");
        expireds.add("invalidaccesskeyid");
        expireds.add("signaturedoesnotmatch");
        expireds.add("invalidsecuritytoken");
        expireds.add("securitytokenexpired");
        expireds.add("accesskeyidandsecuritytokennotmatch");
    }

    /**
     * 清空oss
     *
     * @param type
     */
    public static void clearOss(String type) {
        // Any other label, or an empty or null one, leaves all three clients untouched.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("img")) {
                imgOss = null;
            } else if (type.equals("data")) {
                dataOss = null;
            } else if (type.equals("base64")) {
                base64Oss = null;
            }
        }
    }

    /**
     * 图片 oss
     *
     * @param context
     * @return
     */
    private static OSS getImgOss(Context context, AliOssStsTokenBean ossStsTokenBean) {
        // With no bean, nothing can be built, so the cached client is returned, which is null if
        // none was made yet.
        if (ossStsTokenBean == null) {
            return imgOss;
        }
        // A cached client wins over the passed bean, so refreshed credentials only apply after
        // clearOss("img").
        if (imgOss != null) {
            return imgOss;
        }
        // The STS provider takes the key id, secret and security token from the bean; the bean's
        // endpoint picks the service host.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossStsTokenBean.getAccessKeyId(),ossStsTokenBean.getAccessKeySecret(), ossStsTokenBean.getSecurityToken());
        // All three clients receive the same ClientConfiguration object, so its timeouts and
        // limits apply to each of them.
        ClientConfiguration conf=getClientConfiguration();
        imgOss = new OSSClient(context, ossStsTokenBean.getEndpoint(), credentialProvider, conf);
        return imgOss;
    }

    /**
     * 数据 oss
     *
     * @param context
     * @return
     */
    private static OSS getDataOss(Context context, AliOssStsTokenBean ossStsTokenBean) {
        // Same lazy caching as the image client, but for the client cleared by clearOss("data").
        if (ossStsTokenBean == null) {
            return dataOss;
        }
        if (dataOss != null) {
            return dataOss;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossStsTokenBean.getAccessKeyId(),ossStsTokenBean.getAccessKeySecret(), ossStsTokenBean.getSecurityToken());
        ClientConfiguration conf=getClientConfiguration();
        dataOss = new OSSClient(context, ossStsTokenBean.getEndpoint(), credentialProvider, conf);
        return dataOss;
    }

    /**
     * base64 oss
     *
     * @param context
     * @return
     */
    private static OSS getBase64Oss(Context context, AliOssStsTokenBean ossStsTokenBean) {
        // Same lazy caching again, for the client cleared by clearOss("base64").
        if (ossStsTokenBean == null) {
            return base64Oss;
        }
        if (base64Oss != null) {
            return base64Oss;
        }
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossStsTokenBean.getAccessKeyId(),ossStsTokenBean.getAccessKeySecret(), ossStsTokenBean.getSecurityToken());
        ClientConfiguration conf=getClientConfiguration();
        base64Oss = new OSSClient(context, ossStsTokenBean.getEndpoint(), credentialProvider, conf);
        return base64Oss;
    }

    private static ClientConfiguration conf;
    /**
     * Builds the shared configuration once and returns that same instance on later calls: 15000 ms
     * connection and socket timeouts, up to 10 concurrent requests and 2 retries after a failure.
     */
    private static ClientConfiguration getClientConfiguration(){
        if(conf!=null){
            return conf;
        }
        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(10); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        return conf;
    }

    /**
     * 获取头部信息
     *
     * @return
     */
    public static Map<String, String> getStsHeaders() {
        // Builds a fresh map on each call with the current Unix time in whole seconds and a fixed
        // platform tag; for example 1700000000123 ms gives the string "1700000000".
        Map<String, String> map = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        String value = timestamp + "";
        map.put("timestamp", value);
        map.put("sys", "android");
        return map;
    }

    /**
     * Used only by restoreImgArchive to post its delayed callback.
     */
    private static Handler handler=new Handler();

    /**
     * 上传图片
     *
     * @param context
     * @param objectKey
     * @param filePath
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask uploadImg(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, String filePath, OSSHandleCallback ossHandleCallback) {
        // Invalid input yields null with no callback, so callers must treat a null task as a
        // request that was never sent.
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A null client here means no client could be obtained; that also returns null without a
        // callback.
        OSS oss = getImgOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // The bucket always comes from the token bean; objectKey is the remote name and filePath
        // the local file that is read and sent.
        PutObjectRequest put = new PutObjectRequest(ossStsTokenBean.getBucket(), objectKey, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        // The returned task lets the caller cancel or wait; results arrive only through
        // ossHandleCallback.
        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The defaults 400 and "upload fail" survive only if the SDK passes neither
                // exception.
                String msg="upload fail";
                int code=COMMON_ERR;
                // A client error whose message contains "no such file or directory" means the
                // local file could not be opened and gives 404; any other client error gives 403.
                if(clientExcepion!=null){
                    msg=clientExcepion.getMessage();
                    if(!TextUtils.isEmpty(msg)&&msg.toLowerCase().indexOf("no such file or directory")>-1){
                        code=NOT_EXIT_FILE_ERR;
                    }else{
                        code=NOT_NETWORK_ERR;
                    }
                    clientExcepion.printStackTrace();
                }
                // When a service error is present its error code replaces the message, even if a
                // client error was also set.
                if (serviceException!=null){
                    msg=serviceException.getErrorCode();
                    // Only an HTTP 403 whose code is in the expired list becomes 500 and drops the
                    // image client; any other service error keeps the code chosen above, 400 if
                    // there was no client error.
                    if(serviceException.getStatusCode()==403&&!TextUtils.isEmpty(msg)&&expireds.contains(msg.toLowerCase())){
                        clearOss("img");
                        code=TOKEN_EXPIRED_ERR;
                    }
                }
                // The key of the failed request is passed back so one callback can serve many
                // uploads.
                if(ossHandleCallback!=null){
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 获取临时图片地址
     *
     * @param context
     * @param objectKey
     * @param imgProcess oss图片处理
     * @return
     */
    public static String getTempImgUrl(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, String imgProcess) {
        // Every early exit and any signing failure return the empty string, never null.
        String url = "";
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return url;
        }
        OSS oss = getImgOss(context,ossStsTokenBean);
        if (oss == null) {
            return url;
        }
        try {
            // Signing happens locally from the cached credentials; no network request is made
            // here.
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(ossStsTokenBean.getBucket(), objectKey);
            //允许的最大访问时间
            request.setExpiration(ossStsTokenBean.getTempExpireIn().intValue());
            request.setMethod(HttpMethod.GET);
            // The optional image-processing parameter is added to the request so it becomes part
            // of the signed query.
            if (!TextUtils.isEmpty(imgProcess)) {
                request.setProcess(imgProcess);
            }
            //根据图片 临时访问地址
            url = oss.presignConstrainedObjectURL(request);
            //修改图片地址
            String oldUrl=ossStsTokenBean.getBucket()+"."+ossStsTokenBean.getEndpoint().replace("https://","").replace("http://","");
            // oldUrl is the bucket, a dot and the endpoint host with any http or https scheme
            // removed, the host form the signed URL uses; if it is absent the signed URL is
            // returned unchanged.
            int indexOf=url.indexOf(oldUrl);
            if(indexOf>-1){
                // The prefix from the start of the URL through oldUrl plus one more character, the
                // slash after the host, is swapped for the base URL; for example with oldUrl of 14
                // characters found at index 8, substring(0, 23) is replaced and the key and signed
                // query follow the base URL directly.
                url=url.replace(url.substring(0, indexOf+oldUrl.length()+1), ossStsTokenBean.getBaseUrl());
            }
        } catch (ClientException e) {
            // The exception is only printed; the caller sees an empty string.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 转为归档存储
     *
     * @param context
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask transformImgArchive(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        OSS oss = getImgOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // Source and destination are the same bucket and key, so the copy rewrites the object in
        // place.
        CopyObjectRequest request = new CopyObjectRequest(ossStsTokenBean.getBucket(), objectKey, ossStsTokenBean.getBucket(), objectKey);
        ObjectMetadata newObjectMetadata = new ObjectMetadata();
        // Setting the storage-class header on the new metadata is what moves the object to Archive
        // storage during the in-place copy.
        newObjectMetadata.setHeader("x-oss-storage-class", StorageClass.Archive);
        request.setNewObjectMetadata(newObjectMetadata);
        // Callbacks report the destination key, which here equals objectKey.
        OSSAsyncTask task = oss.asyncCopyObject(request, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getDestinationKey(), result);
                }
            }

            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Unlike uploads, every client error here maps to 403; there is no missing-file
                // case because no local file is read.
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    // A recognised expired token clears the image client, since this request used
                    // it.
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("img");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getDestinationKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 归档存储解冻
     *
     * @param context
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask restoreImgArchive(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        OSS oss = getImgOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // The request names only the bucket and key of an archived object to be restored.
        RestoreObjectRequest request = new RestoreObjectRequest();
        request.setBucketName(ossStsTokenBean.getBucket());
        request.setObjectKey(objectKey);
        // The same completion callback pattern as the other image operations applies: success
        // reports the key, failure maps the error codes.
        OSSAsyncTask task = oss.asyncRestoreObject(request, new OSSCompletedCallback<RestoreObjectRequest, RestoreObjectResult>() {
            @Override
            public void onSuccess(RestoreObjectRequest request, RestoreObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(RestoreObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("img");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        // The calling thread blocks until the restore request finishes, so this method must not be
        // called on a thread that cannot wait.
        task.waitUntilFinished();
        try {
            // getResult rethrows the request's failure, which is how a failed restore is told
            // apart from a successful one.
            task.getResult();
        } catch (ClientException | ServiceException e) {
            return task; // a failed restore has had its onFailure
        }
        // onRestoreSuccess is posted 60 seconds after a successful restore request. The Handler
        // is bound to the looper of the thread that first loaded this class.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ossHandleCallback!=null){
                    ossHandleCallback.onRestoreSuccess(objectKey);
                }
            }
        },60*1000);
        return task;
    }

    /**
     * 删除文件
     *
     * @param context
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask deleteImg(Context context, AliOssStsTokenBean ossStsTokenBean, List<String> objectKeys, OSSHandleCallback ossHandleCallback) {
        // An empty or null key list returns null before any request is built.
        if (context==null||ossStsTokenBean==null||objectKeys == null || objectKeys.size() == 0) {
            return null;
        }
        OSS oss = getImgOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // The third argument puts the batch delete in quiet mode.
        DeleteMultipleObjectRequest request = new DeleteMultipleObjectRequest(ossStsTokenBean.getBucket(), objectKeys, true);
        OSSAsyncTask task = oss.asyncDeleteMultipleObject(request, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                if (ossHandleCallback != null) {
                    // The keys are joined with commas as the success identifier; for example ["a",
                    // "b"] builds "a,b," and the last comma is removed to give "a,b".
                    int len=request.getObjectKeys().size();
                    String s="";
                    for(int i=0;i<len;i++){
                        s+=request.getObjectKeys().get(i)+",";
                    }
                    if(!TextUtils.isEmpty(s)){
                        s=s.substring(0, s.length()-1);
                    }
                    ossHandleCallback.onSuccess(s, result);
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("img");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    // A failed batch reports an empty key instead of the key list, so callers
                    // cannot tell from the key which objects were affected.
                    ossHandleCallback.onFailure("", code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 上传文件数据
     *
     * @param objectKey
     * @param filePath
     * @param ossHandleCallback
     */
    public static OSSAsyncTask appendUploadFile(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, String filePath, long position, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A negative offset is clamped to 0, so the data is appended at the very start of the
        // object.
        if (position < 0) {
            position = 0;
        }
        // Appends go through the data client, so an expired token here clears only that client.
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // The local file at filePath supplies the bytes to append to objectKey.
        AppendObjectRequest append = new AppendObjectRequest(ossStsTokenBean.getBucket(), objectKey, filePath);
        ObjectMetadata metadata = new ObjectMetadata();
        // The object's content type is set to application/json by this request.
        metadata.setContentType("application/json");
        append.setMetadata(metadata);
        //设置位置
        append.setPosition(position);
        append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        // Success and failure report the object key; the result of a successful append is passed
        // through unchanged.
        OSSAsyncTask task = oss.asyncAppendObject(append, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
            @Override
            public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Error mapping matches uploadImg: 404 for a missing local file, 403 for other
                // client errors, 500 for a recognised expired token, which clears the data client.
                String msg="upload fail";
                int code=COMMON_ERR;
                if(clientExcepion!=null){
                    msg = clientExcepion.getMessage();
                    if (!TextUtils.isEmpty(msg) && msg.toLowerCase().indexOf("no such file or directory") > -1) {
                        code = NOT_EXIT_FILE_ERR;
                    } else {
                        code = NOT_NETWORK_ERR;
                    }
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg=serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("data");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 上传字节数据
     *
     * @param objectKey
     * @param byteData
     * @param ossHandleCallback
     */
    public static OSSAsyncTask appendUploadByte(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, String byteData, long position, OSSHandleCallback ossHandleCallback) {
        // An empty string is rejected, so zero-length appends are never sent.
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(byteData)) {
            return null;
        }
        if (position < 0) {
            position = 0;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // The string is encoded as UTF-8, so the appended length is the byte count, not the
        // character count; for example "é" adds 2 bytes.
        byte[] buffer = byteData.getBytes(Charset.forName("UTF-8"));
        AppendObjectRequest append = new AppendObjectRequest(ossStsTokenBean.getBucket(), objectKey, buffer);
        ObjectMetadata metadata = new ObjectMetadata();
        // Unlike appendUploadFile, this request marks the object as text/plain.
        metadata.setContentType("text/plain");
        append.setMetadata(metadata);
        //设置位置
        append.setPosition(position);
        append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        OSSAsyncTask task = oss.asyncAppendObject(append, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
            @Override
            public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg="upload fail";
                int code=COMMON_ERR;
                if(clientExcepion!=null){
                    msg = clientExcepion.getMessage();
                    // The missing-file test cannot match on its own path here since no file is
                    // read, but it is kept so that every append reports errors the same way.
                    if (!TextUtils.isEmpty(msg) && msg.toLowerCase().indexOf("no such file or directory") > -1) {
                        code = NOT_EXIT_FILE_ERR;
                    } else {
                        code = NOT_NETWORK_ERR;
                    }
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg=serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("data");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 获取文件信息
     *
     * @param objectKey
     * @return
     */
    public static OSSAsyncTask getFileInfo(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // A HEAD request fetches only the object's metadata, which arrives as the HeadObjectResult
        // in onSuccess.
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(ossStsTokenBean.getBucket(), objectKey);
        OSSAsyncTask task = oss.asyncHeadObject(headObjectRequest, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                // Every client error maps to 403 and a recognised expired token to 500, clearing
                // the data client.
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("data");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 文件是否存在
     *
     * @param context
     * @param ossStsTokenBean
     * @param objectKey
     * @param ossHandleCallback
     */
    public static void isFileExist(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        // Bad input returns silently, with no callback.
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        // Without a callback there is nobody to tell the answer, so no request is made at all.
        if (oss == null||ossHandleCallback==null) {
            return;
        }
        try {
            // doesObjectExist runs synchronously on the calling thread, and its Boolean answer is
            // handed to onSuccess as the result.
            ossHandleCallback.onSuccess(objectKey, oss.doesObjectExist(ossStsTokenBean.getBucket(), objectKey));
        } catch (ClientException e) {
            // Any client-side failure becomes 403 with the exception message.
            ossHandleCallback.onFailure(objectKey, NOT_NETWORK_ERR, e.getMessage());
        } catch (ServiceException sve){
            // A service failure reports its error code as the message; it becomes 500, clearing
            // the data client, only for a recognised expired token, otherwise 400.
            String msg = sve.getErrorCode();
            int code = COMMON_ERR;
            int statueCode = sve.getStatusCode();
            if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                clearOss("data");
                code = TOKEN_EXPIRED_ERR;
            }
            ossHandleCallback.onFailure(objectKey, code, msg);
        }
    }

    /**
     * 下载指定范围内容
     *
     * @param objectKey
     * @param start
     * @param end
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask downRangeFile(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, long start, long end, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // No progress listener is attached here, so the caller hears only completion or failure.
        GetObjectRequest get = new GetObjectRequest(ossStsTokenBean.getBucket(), objectKey);
        //设置范围
        get.setRange(new Range(start, end));
        // The GetObjectResult handed to onSuccess carries the response content, which the caller
        // reads.
        OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("data");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 下载指定内容
     *
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask downFile(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        GetObjectRequest get = new GetObjectRequest(ossStsTokenBean.getBucket(), objectKey);
        //设置进度监听
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        // The whole object is requested, with no range set.
        OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("data");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 获取临时文件访问链接
     *
     * @param objectKey
     * @return
     */
    public static String getTempFileUrl(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey) {
        // Same signing and host rewrite as getTempImgUrl but through the data client and without
        // an image-processing parameter; failures give an empty string.
        String url = "";
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return url;
        }
        OSS oss = getDataOss(context,ossStsTokenBean);
        if (oss == null) {
            return url;
        }
        try {
            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(ossStsTokenBean.getBucket(), objectKey);
            //允许的最大访问时间
            request.setExpiration(ossStsTokenBean.getTempExpireIn().intValue());
            request.setMethod(HttpMethod.GET);
            //根据文件 临时访问地址
            url = oss.presignConstrainedObjectURL(request);
            //修改文件地址
            String oldUrl=ossStsTokenBean.getBucket()+"."+ossStsTokenBean.getEndpoint().replace("https://","").replace("http://","");
            // If the bucket host is not in the signed URL, it is returned as signed.
            int indexOf=url.indexOf(oldUrl);
            if(indexOf>-1){
                // As in getTempImgUrl, the replaced prefix includes the slash after the host, so
                // the base URL is followed directly by the object key.
                url=url.replace(url.substring(0, indexOf+oldUrl.length()+1), ossStsTokenBean.getBaseUrl());
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 上传file
     *
     * @param context
     * @param ossStsTokenBean
     * @param objectKey
     * @param filePath
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask uploadBase64File(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, String filePath, OSSHandleCallback ossHandleCallback) {
        // Same contract as uploadImg, but the request uses the base64 client, so a token error
        // clears only that client.
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A null client gives null with no callback.
        OSS oss = getBase64Oss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        PutObjectRequest put = new PutObjectRequest(ossStsTokenBean.getBucket(), objectKey, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg="upload fail";
                int code=COMMON_ERR;
                if(clientExcepion!=null){
                    msg=clientExcepion.getMessage();
                    // A missing local file gives 404; other client errors give 403.
                    if(!TextUtils.isEmpty(msg)&&msg.toLowerCase().indexOf("no such file or directory")>-1){
                        code=NOT_EXIT_FILE_ERR;
                    }else{
                        code=NOT_NETWORK_ERR;
                    }
                    clientExcepion.printStackTrace();
                }
                if (serviceException!=null){
                    msg=serviceException.getErrorCode();
                    if(serviceException.getStatusCode()==403&&!TextUtils.isEmpty(msg)&&expireds.contains(msg.toLowerCase())){
                        // Only the base64 client is dropped; the image and data clients keep their
                        // credentials.
                        clearOss("base64");
                        code=TOKEN_EXPIRED_ERR;
                    }
                }
                if(ossHandleCallback!=null){
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 下载file
     *
     * @param context
     * @param ossStsTokenBean
     * @param objectKey
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask downBase64File(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return null;
        }
        // Reads go through the base64 client, so its cached credentials must still be valid.
        OSS oss = getBase64Oss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        GetObjectRequest get = new GetObjectRequest(ossStsTokenBean.getBucket(), objectKey);
        //设置进度监听
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request.getObjectKey(), currentSize, totalSize);
                }
            }
        });
        OSSAsyncTask task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request.getObjectKey(), result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                // Every client error maps to 403 here, and a recognised expired token to 500.
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("base64");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    ossHandleCallback.onFailure(request.getObjectKey(), code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 删除文件
     *
     * @param context
     * @param ossStsTokenBean
     * @param objectKeys
     * @param ossHandleCallback
     * @return
     */
    public static OSSAsyncTask deleteBase64File(Context context, AliOssStsTokenBean ossStsTokenBean, List<String> objectKeys, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||objectKeys == null || objectKeys.size() == 0) {
            return null;
        }
        OSS oss = getBase64Oss(context,ossStsTokenBean);
        if (oss == null) {
            return null;
        }
        // Quiet-mode batch delete on the base64 client; success reports the keys joined with
        // commas, as deleteImg does.
        DeleteMultipleObjectRequest request = new DeleteMultipleObjectRequest(ossStsTokenBean.getBucket(), objectKeys, true);
        OSSAsyncTask task = oss.asyncDeleteMultipleObject(request, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                if (ossHandleCallback != null) {
                    int len=request.getObjectKeys().size();
                    String s="";
                    for(int i=0;i<len;i++){
                        s+=request.getObjectKeys().get(i)+",";
                    }
                    if(!TextUtils.isEmpty(s)){
                        s=s.substring(0, s.length()-1);
                    }
                    ossHandleCallback.onSuccess(s, result);
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                String msg = "upload fail";
                int code = COMMON_ERR;
                if (clientExcepion != null) {
                    msg = clientExcepion.getMessage();
                    code = NOT_NETWORK_ERR;
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    msg = serviceException.getErrorCode();
                    int statueCode = serviceException.getStatusCode();
                    if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                        clearOss("base64");
                        code = TOKEN_EXPIRED_ERR;
                    }
                }
                if (ossHandleCallback != null) {
                    // A failure reports an empty key here too, as deleteImg does.
                    ossHandleCallback.onFailure("", code, msg);
                }
            }
        });
        return task;
    }

    /**
     * 文件是否存在
     *
     * @param context
     * @param ossStsTokenBean
     * @param objectKey
     * @param ossHandleCallback
     */
    public static void isBase64FileExist(Context context, AliOssStsTokenBean ossStsTokenBean, String objectKey, OSSHandleCallback ossHandleCallback) {
        if (context==null||ossStsTokenBean==null||TextUtils.isEmpty(objectKey)) {
            return;
        }
        // Without a callback no request is made, since the result would have nowhere to go.
        OSS oss = getBase64Oss(context,ossStsTokenBean);
        if (oss == null||ossHandleCallback==null) {
            return;
        }
        try {
            // This check blocks the calling thread until the service answers; the Boolean
            // existence flag goes to onSuccess.
            ossHandleCallback.onSuccess(objectKey, oss.doesObjectExist(ossStsTokenBean.getBucket(), objectKey));
        } catch (ClientException e) {
            ossHandleCallback.onFailure(objectKey, NOT_NETWORK_ERR, e.getMessage());
        } catch (ServiceException sve){
            String msg = sve.getErrorCode();
            int code = COMMON_ERR;
            int statueCode = sve.getStatusCode();
            // A recognised expired token clears the base64 client and reports 500; other service
            // errors report 400 with the error code as message.
            if (statueCode == 403 && !TextUtils.isEmpty(msg) && expireds.contains(msg.toLowerCase())) {
                clearOss("base64");
                code = TOKEN_EXPIRED_ERR;
            }
            ossHandleCallback.onFailure(objectKey, code, msg);
        }
    }
}
