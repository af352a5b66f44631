/*
 * Runnable that calls request on the running thread and dispatches the outcome. A status of 0 goes
 * to onSuccess with only the data; any other status goes to onFailure with the whole result. Both
 * callbacks run on that same thread.
 */
package com.ixtador.slbuiness.api.http;

public abstract class ApiTask implements Runnable {

    @Override
    public void run() {
        ApiResult result = request();
        if (result.getStatus() == 0) {
            onSuccess(result.getData());
        } else {
            onFailure(result);
        }
    }

    public abstract ApiResult request();

    public abstract void onSuccess(String data);

    public abstract void onFailure(ApiResult result);
}
