/*
 * Marker interface bounding the action types accepted by view models, reducers and dispatchers.
 */
package com.syrafen.mvi

interface MVIAction
