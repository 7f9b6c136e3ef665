/*
 * Dismisses the popup window, then calls the listener's sort-by callback, so the popup is closed
 * before the callback runs.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow

import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch

class SortByClickListener(
    private val popupWindow: PopupWindow, private val mListener: MoreMenuListenerSearch
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        mListener.onSortByClicked()
    }
}
