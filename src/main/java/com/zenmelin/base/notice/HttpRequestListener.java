package com.zenmelin.base.notice;

/**
 * HttpRequest 的回调：开始、成功（返回内容和请求名）、失败、结束，都在主线程调用。
 */
public interface HttpRequestListener {

    // 请求开始
    void OnStart();

    // 请求成功，content 为返回内容，requestname 为发起请求时的请求名
    void OnSuccess(String content, String requestname);

    // 网络有问题或网址有误
    void OnError(String error);

    // 请求结束
    void OnFinish();
}
