/*
 * Dialog that asks for a new folder name inside mParentPath, pre-filled with a default that is not
 * yet an existing directory there. The Create button and the keyboard Done action both dismiss and
 * pass the typed name to the listener, and both reject names of existing directories.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import com.dravaren.sms.popupmessage.widgets.EdtCustom
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.CreateFolderListener
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

class CreateNewFolderDialog(
    context: Context, private val mParentPath: String, private val mListener: CreateFolderListener
) : Dialog(context) {
    private var mName = ""
    /**
     * Suffix counter for the default name; getFolderName raises it on each collision and nothing
     * resets it.
     */
    private var duplicateCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_create_new_folder)
        val edtFolderName = findViewById<EdtCustom>(R.id.edt_folder_name)
        val tvCancel = findViewById<TVCustom>(R.id.tv_cancel)
        val tvCreate = findViewById<TVCustom>(R.id.tv_create)
        mName = context.getString(R.string.new_folder)
        // Runs after mName is assigned, because getFolderName builds every candidate name from it.
        edtFolderName.append(getFolderName())
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvCreate.setOnClickListener {
            val name = edtFolderName.text.toString()
            if (name != "") {
                // Only an existing directory blocks the name, so a plain file with the same name
                // passes this check.
                if (File(mParentPath, name).exists() && File(mParentPath, name).isDirectory) {
                    Utils.showToast(context, context.getString(R.string.folder_has_been_exists))
                } else {
                    dismiss()
                    mListener.onCreateClicked(edtFolderName.text.toString())
                }
            } else {
                Toast.makeText(
                    context, context.getString(R.string.please_enter_folder_name), Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Done with empty text shows a toast and still returns true, so the keyboard action is
        // consumed either way; other actions return false.
        edtFolderName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (edtFolderName.text.toString() != "") {
                    if (File(mParentPath, edtFolderName.text.toString()).isDirectory) {
                        Utils.showToast(context, context.getString(R.string.folder_has_been_exists))
                    } else {
                        dismiss()
                        mListener.onCreateClicked(edtFolderName.text.toString())
                    }
                } else {
                    Utils.showToast(context, context.getString(R.string.please_enter_folder_name))
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Tries mName, then "mName (1)", "mName (2)" and so on, recursing until a candidate is not an
     * existing directory; if mName is X and both X and X (1) exist as folders, the result is X
     * (2).
     */
    private fun getFolderName(): String {
        var name: String = if (duplicateCount == 0) {
            mName
        } else {
            "$mName ($duplicateCount)"
        }
        if (File(mParentPath, name).exists() && File(mParentPath, name).isDirectory) {
            duplicateCount++
            name = getFolderName()
        }
        return name
    }
}
