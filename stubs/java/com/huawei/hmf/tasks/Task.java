// Stand-in for HMS ML Kit's com.huawei.hmf.tasks.Task (not the real library). The work runs on a
// background thread; listeners run on the main thread, as the real one does without an executor.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {

    private final List<OnSuccessListener<TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Runs the job on its own thread; its result or exception completes the task. */
    public static <T> Task<T> callInBackground(final Callable<T> job) {
        final Task<T> task = new Task<>();
        new Thread(() -> {
            try {
                task.finish(job.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        }, "mlsdk-stand-in").start();
        return task;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            post(() -> listener.onFailure(exception));
        }
        return this;
    }

    private void finish(TResult value, Exception e) {
        List<OnSuccessListener<TResult>> successes;
        List<OnFailureListener> failures;
        synchronized (this) {
            result = value;
            exception = e;
            complete = true;
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
        }
        if (e == null) {
            for (OnSuccessListener<TResult> listener : successes) {
                post(() -> listener.onSuccess(value));
            }
        } else {
            for (OnFailureListener listener : failures) {
                post(() -> listener.onFailure(e));
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
