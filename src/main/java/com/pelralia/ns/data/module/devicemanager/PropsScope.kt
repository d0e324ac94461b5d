package com.pelralia.ns.data.module.devicemanager

/**
 * 标记接口
 */
interface PropsScope
