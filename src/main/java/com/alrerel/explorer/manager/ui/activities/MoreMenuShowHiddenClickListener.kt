/*
 * A click closes the popup window, then notifies the MoreMenuListener through
 * onShowHiddenFileClicked; the view argument goes unused.
 */
package com.alrerel.explorer.manager.ui.activities

import android.view.View
import android.widget.PopupWindow
import com.alrerel.explorer.manager.listeners.MoreMenuListener

internal class MoreMenuShowHiddenClickListener(private val popupWindow: PopupWindow, private val listener: MoreMenuListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
        listener.onShowHiddenFileClicked()
    }

}
