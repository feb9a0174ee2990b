// Stand-in for HMS ML Kit's com.huawei.hmf.tasks.OnFailureListener (not the real library): only
// the member the app calls.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
