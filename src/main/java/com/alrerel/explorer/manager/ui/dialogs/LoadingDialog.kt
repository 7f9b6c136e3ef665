/*
 * Untitled progress dialog whose title is chosen from mFunction at creation: copying, moving or
 * deleting text for the matching Constants value.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.utils.Constants

class LoadingDialog(context: Context, private val mFunction: Int) : Dialog(context) {
    private lateinit var tvTitle: TVCustom
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_loading)
        tvTitle = findViewById(R.id.tv_title)
        // Any other mFunction value leaves the title as the layout defines it, and because the
        // title is set only here, it stays fixed while the dialog is showing.
        if (mFunction == Constants.FUNCTION_COPY) {
            tvTitle.text = context.getString(R.string.copying)
        } else if (mFunction == Constants.FUNCTION_MOVE) {
            tvTitle.text = context.getString(R.string.moving)
        } else if (mFunction == Constants.FUNCTION_DELETE) {
            tvTitle.text = context.getString(R.string.deleting)
        }
    }
}
