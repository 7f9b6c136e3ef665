/*
 * Closes the popup window and then invokes the listener's move callback, which takes no file,
 * unlike the long-click handlers.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

class MoveClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onMoveClicked()
    }
}
