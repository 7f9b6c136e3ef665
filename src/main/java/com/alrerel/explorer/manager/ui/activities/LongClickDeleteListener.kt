/*
 * Click handler for a popup item that closes the popup first, then forwards the long-clicked file
 * to the listener's delete callback.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.FileLongClickListener

import java.io.File

class LongClickDeleteListener(
    private val popupWindow: PopupWindow,
    private val mListener: FileLongClickListener,
    private val mFileLongClicked: File
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onDeleteClicked(mFileLongClicked)
    }
}
