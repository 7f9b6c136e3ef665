/*
 * On click, dismisses the long-press popup and only then passes the captured file to the
 * listener's rename callback, so the popup is already closed when it runs.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import java.io.File

internal class RenameClickListener(private val popupWindow: PopupWindow, private val mListener: FileLongClickListener
                                   , private val mFileLongClicked: File) : View.OnClickListener {

    override fun onClick(view: View) {
        popupWindow.dismiss()
        mListener.onRenameClicked(mFileLongClicked)
    }
}
