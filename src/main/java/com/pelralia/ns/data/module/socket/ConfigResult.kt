/*
 * Holds a device's bssid with its configuration Status and an optional coroutine Job.
 */
package com.pelralia.ns.data.module.socket

import kotlinx.coroutines.Job

data class ConfigResult(var bssid:String, var status: Status, var job: Job?)
