package com.pelralia.ns.ui.device

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager

/**
 * Debug dialog of the water-heater panel (the "debug" view): shows the current device's product code and the
 * features HeaterProductByCode gives that code. [hasShow] is true while one is on screen, so only one is shown.
 */
class CodeDebugDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val device = CurrentDeviceManager.requestDevice()
        val product = HeaterProductByCode.from(device)
        var message = "code = ${device.code}\n$product"
        product.onChanged { childLockSupport, ecoSupport, repeatSupport, zenYaSupport ->
            message += "\nchildLock = $childLockSupport\neco = $ecoSupport\nrepeat = $repeatSupport\nzenYa = $zenYaSupport"
        }
        return AlertDialog.Builder(requireContext())
            .setTitle("Code")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        hasShow = true
        super.show(manager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {
        hasShow = false
        super.onDismiss(dialog)
    }

    companion object {
        @JvmStatic
        var hasShow = false
    }
}
