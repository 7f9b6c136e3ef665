/*
 * Popup item handler that dismisses its popup window and then calls the listener's
 * show-hidden-file callback, which takes no arguments.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

class ShowHiddenFileClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onShowHiddenFileClicked()
    }
}
