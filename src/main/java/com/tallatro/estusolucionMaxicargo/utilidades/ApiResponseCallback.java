/*
 * Two-outcome callback: onSuccess receives the parsed value, or onError receives a message text.
 */
package com.tallatro.estusolucionMaxicargo.utilidades;

/**
 * The result of a web service call, delivered on the call's own thread.
 */
public interface ApiResponseCallback<T> {

    void onSuccess(T result);

    void onError(String error);
}
