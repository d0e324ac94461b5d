/*
 * Declares Act, a class with no members or behavior.
 */
package com.pelralia.ns.compose.ui.device.progress

class Act {

}
