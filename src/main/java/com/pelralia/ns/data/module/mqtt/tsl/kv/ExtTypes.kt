package com.pelralia.ns.data.module.mqtt.tsl.kv
