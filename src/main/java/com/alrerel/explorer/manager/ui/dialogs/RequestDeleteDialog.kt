/*
 * A title-less confirmation dialog for deleting. Cancel only closes it, while delete closes it and
 * then calls the listener's onDeleteClicked. The removal itself is left to whoever implements
 * RequestDeleteListener.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.RequestDeleteListener

class RequestDeleteDialog(context: Context, private val mListener: RequestDeleteListener) : Dialog(context) {
    private lateinit var tv_cancel: TVCustom
    private lateinit var tv_delete: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_request_delete)

        tv_cancel = findViewById(R.id.tv_cancel)
        tv_delete = findViewById(R.id.tv_delete)

        tv_cancel.setOnClickListener { dismiss() }
        // Dismissal comes first, so the dialog is already gone when the listener's work starts.
        tv_delete.setOnClickListener(View.OnClickListener {
            dismiss()
            mListener.onDeleteClicked()
        })
    }
}
