/*
 * Closes its popup window, then triggers the listener's copy callback, so the popup is already
 * gone when the callback runs.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

class CopyClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onCopyClicked()
    }
}
