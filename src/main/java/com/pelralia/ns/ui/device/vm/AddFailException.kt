/*
 * Failure that carries the appointment that caused it, if any.
 */
package com.pelralia.ns.ui.device.vm

import com.pelralia.ns.data.model.Appointment

class AddFailException(msg: String, val appointment: Appointment?) : Throwable(msg)
