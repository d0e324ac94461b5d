/*
 * Declares DataExt, an empty class with no members or behavior.
 */
package com.pelralia.ns.data

class DataExt
