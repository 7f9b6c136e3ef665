/*
 * A title-less dialog that lets the user type a new name for one file or folder and hands it to a
 * RenameListener. On opening it prefills the field. Confirming through the rename button and
 * confirming through the keyboard's done action run the same check. An empty entry keeps the
 * dialog open and shows a toast instead of calling the listener.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import com.dravaren.sms.popupmessage.widgets.EdtCustom
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.RenameListener
import com.alrerel.explorer.manager.utils.Utils
import java.io.File

class RenameDialog(context: Context, private val mFile: File, private val mListener: RenameListener) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_rename_file)

        val edt_name = findViewById<EdtCustom>(R.id.edt_folder_name)
        val tv_cancel = findViewById<TVCustom>(R.id.tv_cancel)
        val tv_rename = findViewById<TVCustom>(R.id.tv_rename)
        // Folders are prefilled with their full name and files without the extension, so
        // report.pdf starts as report. The listener receives the field's text as is, and no
        // extension is added back here.
        if (mFile.isDirectory) {
            edt_name.append(mFile.name)
        } else {
            edt_name.append(mFile.nameWithoutExtension)
        }
        tv_cancel.setOnClickListener { dismiss() }
        tv_rename.setOnClickListener(View.OnClickListener {
            // Only an exactly empty string is rejected, so a name made of spaces passes. The
            // dialog is dismissed before the listener runs.
            if (edt_name.text.toString() != "") {
                dismiss()
                mListener.onRenameClicked(edt_name.text.toString())
            } else {
                if (mFile.isDirectory) {
                    Utils.showToast(context, context.getString(R.string.please_enter_folder_name))
                } else {
                    Utils.showToast(context, context.getString(R.string.please_enter_file_name))
                }
            }
        })
        // Returning true consumes the done action. Any other IME action returns false, so the
        // default editor handling still happens.
        edt_name.setOnEditorActionListener{_, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (edt_name.text.toString() != "") {
                    dismiss()
                    mListener.onRenameClicked(edt_name.text.toString())
                } else {
                    if (mFile.isDirectory) {
                        Utils.showToast(context, context.getString(R.string.please_enter_folder_name))
                    } else {
                        Utils.showToast(context, context.getString(R.string.please_enter_file_name))
                    }
                }
                true
            } else
                false
        }
    }

}
