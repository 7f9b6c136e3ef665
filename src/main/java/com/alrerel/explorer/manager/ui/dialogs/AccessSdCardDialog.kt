/*
 * Untitled confirmation dialog with cancel and OK buttons, where each button dismisses the dialog
 * and then reports the choice to the listener, so one tap fires one callback.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.AccessSdCardListener

class AccessSdCardDialog(
    context: Context, private val mListener: AccessSdCardListener
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, since Android refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_access_sd_card)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvOk = findViewById<TextView>(R.id.tv_ok)
        tvCancel.setOnClickListener {
            dismiss()
            mListener.onCancelClicked()
        }
        tvOk.setOnClickListener {
            dismiss()
            mListener.onOkClicked()
        }
    }
}
