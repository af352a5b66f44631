/*
 * Lazily creates one shared TaskExecutor, using double-checked locking on a volatile field so
 * concurrent first calls still build a single instance.
 */
package com.ixtador.slbuiness.update;

/**
 * 线程池：不可避免的时候使用
 * 双重检查的算法
 * 配置
 */
public class ThreadPoolManager {

    private static Object poolLock = new Object();
    private static volatile TaskExecutor pool;

    public static TaskExecutor getPool() {

        //对比：如果singleInstance 不为null了，就更没必要进入这里了，不仅如此，还会造成性能损失。
        if (pool == null) {

            //这个使用同步锁是为了防止：一个线程正在创建线程池，另一个线程却也能够进入这里
            synchronized (poolLock) {
                if (pool == null) {
                    // Core and max are both 3, so a keepAliveTime of 0 never stops an idle core
                    // thread.
                    pool = new TaskExecutor(3, 3, 0);
                }
            }


        }
        return pool;

    }
    private static Object lock = new Object();

}
