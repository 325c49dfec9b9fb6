/*
 * Callback pair: success receives the result object, and failure reports a failed request.
 */
package com.dorvonix.datacubeper.request;

public interface DealInterface<T> {

    public void success(T bean);

    public void failure();
}
