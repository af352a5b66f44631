/*
 * Wraps a ThreadPoolExecutor that is built lazily on the first execute and rebuilt if it has been
 * shut down. Both execute overloads ignore null tasks and otherwise hand the task to the pool.
 */
package com.ixtador.slbuiness.update;

import com.ixtador.slbuiness.api.http.ApiTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 1,corePoolSize 线程池中核心线程数量
 * 2,maxPoolSize 能够容纳的最大线程数量
 * 3,keepAliendTime 闲置时间
 * 4,unit 时间的单位
 * 5,BlockingQueue 任务的存储队列
 * 6,ThreadFactory  创建线程
 * 7,RejectedExecutionHandler 异常通知
 */
public class TaskExecutor {
    private int corePoolSize = 3;
    private int maxPoolSize = 5;
    private long keepAliveTime = 1000 * 5;
    private ThreadPoolExecutor executor;

    /**
     * The field defaults of 3, 5 and 5000 are always replaced by these arguments; keepAliveTime is
     * read as milliseconds.
     */
    public TaskExecutor(int core,int maxPoolSize,long keepAliveTime){
        this.corePoolSize = core;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
    }
    public void execute(Runnable r) {

        if (r != null) {
            ensureExecutor();
            executor.execute(r);
        }

    }

    public void execute(ApiTask task) {
        if (task != null) {
            ensureExecutor();
            executor.execute(task);
        }
    }
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // An unbounded LinkedBlockingQueue never fills, so the pool runs at most corePoolSize
            // threads and extra tasks wait in the queue. ThreadPoolExecutor throws
            // IllegalArgumentException if maxPoolSize is below corePoolSize.
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            // DiscardPolicy drops rejected tasks silently instead of throwing.
            RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }
    }
}
