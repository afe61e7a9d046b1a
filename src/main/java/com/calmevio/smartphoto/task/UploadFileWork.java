/*
 * A WorkManager coroutine worker that reads a position and a zipUrl from its input data. It hands
 * them to a new thread that logs them once a second for ten seconds.
 */
package com.calmevio.smartphoto.task;

import android.content.Context;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

public class UploadFileWork extends CoroutineWorker {
    private static final String TAG = "UploadFileWork";

    public UploadFileWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> completion) {
        Data inputData = getInputData();
        int position = inputData.getInt("position", 0);
        String zipUrl = inputData.getString("zipUrl");
        // doWork returns success right after starting this thread, so WorkManager counts the work
        // as finished while the thread is still logging. position defaults to 0, and zipUrl is
        // null when absent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, Thread.currentThread().getName() + "正在执行任务:====" + position + " 地址为:" + zipUrl);
                }
            }
        }).start();
        return ListenableWorker.Result.success();
    }
}
