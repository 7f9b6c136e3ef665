/*
 * Untitled dialog with a single OK button that only dismisses it; with no listener, closing it
 * reports nothing back.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R

class AccessSuccessDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The !! assertion holds because a Dialog creates its window when it is constructed.
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_access_success)
        val tvOk = findViewById<TVCustom>(R.id.tv_ok)
        tvOk.setOnClickListener {
            dismiss()
        }
    }
}
