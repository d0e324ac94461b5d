package com.pelralia.ns.base

import android.app.Application

/**
 * 应用入口点，定义了规范
 * 由子类继承，将项目初始化拆分为：全进程的初始化、当前进程的初始化
 */
abstract class BaseApp:Application() {
    /**
     * init runs in every process; initCurrentProcess runs only when isRunningCurrentProcess()
     * is true.
     */
    override fun onCreate() {
        super.onCreate()
        init()
        if(this.isRunningCurrentProcess()){
            initCurrentProcess()
        }
    }

    /**
     * 应用项目初始化,在任何时候都运行
     * 如果应用有多个进程，那么此时该方法会在每个进程中运行
     */
    abstract fun init()

    /**
     * 应用项目在 current process 中 初始化
     * 属于 init 方法的补充
     */
    abstract fun initCurrentProcess()

}
