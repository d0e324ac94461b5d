/*
 * Shared constants, one Gson instance and process-wide thread pools for the logger.
 */
package com.torvavex.android.logger

import com.google.gson.Gson
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

const val MIN_LOGS_SIZE = 10
const val BUGU_TAG = "BuguLog"
const val VERSION = "2.0.10"
val sGSON: Gson = Gson()
val sHttpExecutor: ExecutorService = Executors.newCachedThreadPool()
/**
 * A single thread runs the queued tasks one at a time, in the order they were submitted.
 */
val sUploadExecutorService: ExecutorService = Executors.newSingleThreadExecutor()
val sUploadExecutorServiceClient: ExecutorService = Executors.newCachedThreadPool()
val sManagerExecutorService: ExecutorService = Executors.newCachedThreadPool()
