package com.pelralia.ns

/**
 * Tag string that groups elect logger entries.
 */
object ElectTag : BuguLoggerTag {
    override fun getLogTag(): String {
        return "_elect_"
    }
}
