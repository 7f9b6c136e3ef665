package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import java.io.File
import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

/**
 * Handles move from the long-click popup for the file it was made for.
 */
internal class MoveClickListener(private val popupWindow: PopupWindow, private val mListener: FileLongClickListener
                                 , private val mFileLongClicked: File) : View.OnClickListener {

    /**
     * The popup is dismissed before the listener runs so it does not cover the move flow.
     */
    override fun onClick(view: View) {
        popupWindow.dismiss()
        mListener.onMoveClicked(mFileLongClicked)
    }
}

/*
 * Closes the popup window and then invokes the listener's move callback, which takes no file,
 * unlike the long-click handlers.
 */
class SearchMoveClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onMoveClicked()
    }
}
