/*
 * Shows the formatted send-to message in tv_desc for each value the flow emits.
 */
package com.pelralia.ns.ui.mine

import android.widget.TextView
import com.pelralia.ns.R
import kotlinx.coroutines.flow.Flow

//收集"发送号码到",赋值给"tv_desc"
internal suspend fun AccountPhoneCodeFragment.collectSendTo(flow : Flow<String>){
    flow.collect {
        // Values that arrive while the fragment has no view are ignored.
        view?.let { view ->
            view.findViewById<TextView>(R.id.tv_desc).text = String.format(getString(R.string.sms_code_send_to),it)
        }
    }
}
