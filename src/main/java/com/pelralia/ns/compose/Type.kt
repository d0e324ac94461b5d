/*
 * Three enum constants whose ordinals run 0, 1, 2 in the order they are declared.
 */
package com.pelralia.ns.compose

enum class Type {
    BIG, MIDDLE, SMALL
}
