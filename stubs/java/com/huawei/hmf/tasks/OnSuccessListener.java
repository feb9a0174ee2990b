// Stand-in for HMS ML Kit's com.huawei.hmf.tasks.OnSuccessListener (not the real library): only
// the member the app calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
