/*
 * Empty marker interface bounding the state types held by view models and reducers.
 */
package com.syrafen.mvi

interface MVIState {
}
