/*
 * Hands an ApiTask to the shared pool from ThreadPoolManager, so its request and callbacks run off
 * the calling thread.
 */
package com.ixtador.slbuiness.api.http;

import com.ixtador.slbuiness.update.ThreadPoolManager;

public class TaskSubmitter {

    public static void submit(ApiTask task){
        ThreadPoolManager.getPool().execute(task);
    }

}
