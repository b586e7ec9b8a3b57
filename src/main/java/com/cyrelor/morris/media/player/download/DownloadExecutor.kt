/*
 * Runs download tasks and file exports on a fixed pool sized to the available processors. Its
 * unbounded LinkedBlockingQueue makes extra tasks wait rather than be rejected.
 */
package com.cyrelor.morris.media.player.download

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object DownloadExecutor : Executor {
    /**
     * Runtime.getRuntime().availableProcessors() 获取到的是当前程序可使用的核心数。
     */
    private val coreCount = Runtime.getRuntime().availableProcessors()

    /**
     * 构造一个线程池对象，使用阻塞队列，核心线程数与最大线程数均为CPU核心数量
     * 空闲线程存活时间10s
     */
    private val executor = ThreadPoolExecutor(coreCount, coreCount, 10000,
        TimeUnit.MILLISECONDS, LinkedBlockingQueue())

    /**
     * Core and maximum sizes are equal, so the 10 s keep-alive never applies; core threads stay
     * alive.
     */
    override fun execute(command: Runnable) {
        executor.execute(command)
    }

}
