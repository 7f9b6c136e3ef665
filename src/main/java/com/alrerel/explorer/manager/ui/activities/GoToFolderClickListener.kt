/*
 * Handles the go-to-folder entry of a file's popup menu: a click closes the popup first, then
 * passes the long-pressed file to the listener's go-to-folder callback.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import java.io.File

internal class GoToFolderClickListener(private val popupWindow: PopupWindow, private val mListener: FileLongClickListener
                                       , private val mFileLongClicked: File) : View.OnClickListener {

    override fun onClick(view: View) {
        popupWindow.dismiss()
        mListener.onGoToFolderClicked(mFileLongClicked)
    }

}
