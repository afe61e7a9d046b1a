/*
 * Copies a picked media file into the app's sandbox storage for the picture selector library, then
 * hands back the source path and the sandbox path. The copy runs on the calling thread, and
 * nothing is copied when the listener is null.
 */
package com.calmevio.smartphoto.engine;

import android.content.Context;

import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

/**
 * 加载沙盒资源转换引擎
 */
public class MeSandboxFileEngine implements UriToFileTransformEngine {

    @Override
    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
        if (call != null) {
            // 复制到沙盒专属路径，并回传原路径与沙盒路径
            String sandboxPath = SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType);
            call.onCallback(srcPath, sandboxPath);
        }
    }
}
