/*
 * A Case that also exposes the Application it works with.
 */
package com.torvavex.android.logger.cases

import android.app.Application

interface ApplicationCase : Case {

    val application: Application

}
