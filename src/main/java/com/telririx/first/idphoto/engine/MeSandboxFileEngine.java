package com.telririx.first.idphoto.engine;

import android.content.Context;

import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

/**
 * Copies a picked file (a content Uri on Android 10+) into the app's sandbox so it can be read
 * by path; reports the source with the sandbox path.
 */
public class MeSandboxFileEngine implements UriToFileTransformEngine {

    @Override
    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
        // Without a callback nothing is copied at all.
        if (call != null) {
            // The copy happens inside this call, before the callback; whatever copyPathToSandbox
            // returns is passed on unchecked.
            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
        }
    }
}
