package io.dalvimex.snappy.util;

/**
 * Receives the outcome of an asynchronous task on the main thread.
 */
public interface AsyncTaskCallback<T> {
    void onCallback(T data);
}
