/*
 * Access modes for a property: read-only, write-only, or both.
 */
package com.pelralia.ns.data.module.devicemanager

enum class RW { R, W, ALL }
