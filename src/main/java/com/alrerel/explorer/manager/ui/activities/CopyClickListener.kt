package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import java.io.File
import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

/**
 * Handles copy from the long-click popup for the file it was made for.
 */
internal class CopyClickListener(private val popupWindow: PopupWindow, private val mListener: FileLongClickListener
                                 , private val mFileLongClicked: File) : View.OnClickListener {

    /**
     * The popup is dismissed before the listener runs so it does not cover the copy flow.
     */
    override fun onClick(view: View) {
        popupWindow.dismiss()
        mListener.onCopyClicked(mFileLongClicked)
    }
}

/*
 * Closes its popup window, then triggers the listener's copy callback, so the popup is already
 * gone when the callback runs.
 */
class SearchCopyClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onCopyClicked()
    }
}
