/*
 * Generic callback that receives a result of type T on success, plus a start notification.
 */
package com.syvonex.player.core.presentation;

public interface LoadCallback<T> {
    void onSuccess(T result);

    void onStart();
}
