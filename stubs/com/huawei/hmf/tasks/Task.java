// Stand-in for Huawei's tasks (com.huawei.hmf.tasks): the result of an asynchronous call, completed once
// with a result or an exception; listeners added later are called at once.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes once, through its own setters; listeners run on the thread that completes it or adds
 * them, whereas Huawei's library runs them on the main thread.
 */
public class Task<T> {
    private boolean complete;
    private boolean canceled;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    public synchronized boolean isComplete() { return complete; }
    public synchronized boolean isCanceled() { return canceled; }
    public synchronized boolean isSuccessful() { return complete && !canceled && exception == null; }
    public synchronized Exception getException() { return exception; }

    public synchronized T getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public void setResult(T value) { finish(value, null, false); }
    public void setException(Exception e) { finish(null, e, false); }
    public void cancel() { finish(null, null, true); }

    private void finish(T value, Exception e, boolean cancel) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            if (complete) return;
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toCall) listener.onComplete(this);
    }
}
