/*
 * Popup item handler that dismisses the popup window first and only then calls the listener's
 * layout-change callback, passing no arguments.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

class LayoutChangeClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onLayoutChangeClicked()
    }
}
