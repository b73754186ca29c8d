// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): the result callback of
// CloudPushService.register, bindAccount and unbindAccount.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
