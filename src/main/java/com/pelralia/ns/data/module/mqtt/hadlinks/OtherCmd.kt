/*
 * Open base class for further MQTTCmd implementations in this package.
 */
package com.pelralia.ns.data.module.mqtt.hadlinks

abstract class OtherCmd : MQTTCmd
