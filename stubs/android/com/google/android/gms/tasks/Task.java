// Stands in for Google Play services' Task (com.google.android.gms.tasks): a result that comes later; listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        mainHandler.post(() -> listener.onComplete(this));
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns null before completion or after failure; Play services' getResult throws there
     * instead.
     */
    public synchronized T getResult() {
        return result;
    }

    void complete(T result, Exception exception) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toCall) {
            mainHandler.post(() -> listener.onComplete(this));
        }
    }
}
