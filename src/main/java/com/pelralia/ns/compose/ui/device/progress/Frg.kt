/*
 * Declares an empty class; HelloIntScope uses it as the receiver of toHelloIntFrg.
 */
package com.pelralia.ns.compose.ui.device.progress

class Frg
