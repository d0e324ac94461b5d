/*
 * Runs a 100-step countdown, pauses it after three seconds, resumes three seconds later, then
 * blocks forever.
 */
@file:JvmName("TaskKt")

package com.pelralia.ns.util.task

fun main() {
    val task = PauseCoroutineTask(block = { println("b->$it") })
    task.start(100L)
    //暂停后计数停止,重启时从暂停时的计数继续
    Thread.sleep(3000)
    task.pause()
    Thread.sleep(3000)
    task.reStart()

    Thread.sleep(Long.MAX_VALUE)
}
