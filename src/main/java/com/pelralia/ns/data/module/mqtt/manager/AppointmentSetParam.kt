/*
 * Payload for one regularTime appointment: truncated ID plus start and end strings.
 */
package com.pelralia.ns.data.module.mqtt.manager

internal data class AppointmentSetParam(
    val id:String,
    val start:String,
    val end:String
)
