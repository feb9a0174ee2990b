/*
 * Factory PictureSelector calls to rebuild its engines. Three factories return app objects: the
 * shared GlideEngine, a new ImageFileCompressEngine and a new MeSandboxFileEngine; the other
 * engine factories return null. Image loading thus always goes through one GlideEngine instance,
 * while each compression or Uri copy gets a fresh engine object.
 */
package com.telririx.first.idphoto.engine;

import com.luck.picture.lib.basic.IBridgeLoaderFactory;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ExtendLoaderEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.engine.SandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.engine.VideoPlayerEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnInjectLayoutResourceListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * The engines PictureSelector recreates when its activity was rebuilt: Glide images, Luban
 * compression and the sandbox copy; the library's defaults for the rest.
 */
public class PictureSelectorEngineImp implements PictureSelectorEngine {

    @Override
    public ImageEngine createImageLoaderEngine() {
        // Returns the singleton rather than a new engine on each call.
        return GlideEngine.createGlideEngine();
    }

    @Override
    public CompressEngine createCompressEngine() {
        // null here because compression is supplied by createCompressFileEngine, the file-based
        // Luban engine.
        return null;
    }

    @Override
    public CompressFileEngine createCompressFileEngine() {
        return new ImageFileCompressEngine();
    }

    @Override
    public ExtendLoaderEngine createLoaderDataEngine() {
        return null;
    }

    @Override
    public VideoPlayerEngine createVideoPlayerEngine() {
        return null;
    }

    @Override
    public IBridgeLoaderFactory onCreateLoader() {
        return null;
    }

    @Override
    public SandboxFileEngine createSandboxFileEngine() {
        // null because copying picked files into the sandbox is done by
        // createUriToFileTransformEngine instead.
        return null;
    }

    @Override
    public UriToFileTransformEngine createUriToFileTransformEngine() {
        return new MeSandboxFileEngine();
    }

    @Override
    public OnInjectLayoutResourceListener createLayoutResourceListener() {
        return null;
    }

    /** A result whose caller is gone (its activity was rebuilt) is dropped. */
    @Override
    public OnResultCallbackListener<LocalMedia> getResultCallbackListener() {
        // Both callbacks are empty, so any result or cancel delivered through this listener has no
        // effect.
        return new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
            }

            @Override
            public void onCancel() {
            }
        };
    }
}
