/*
 * Switches the search results between list and grid layouts from the view menu, saving the choice
 * through PreferenceUtils and telling the adapter to change layout. Each handler acts only when
 * the stored mode differs from the one picked, so choosing the current mode does nothing.
 */
package com.alrerel.explorer.manager.ui.activities

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.alrerel.explorer.manager.listeners.ViewInFormListener
import com.alrerel.explorer.manager.utils.PreferenceUtils

internal class SearchActivityViewInFormListener(private val parent: SearchMoreMenuListener) : ViewInFormListener {

    override fun onListClicked() {
        if (!PreferenceUtils.isShowList(parent.activity.mContext)) {
            PreferenceUtils.setShowList(parent.activity.mContext, true)
            // The preference is read back after being written, so the chosen manager follows the
            // stored value: a vertical list, or a vertical grid with four columns.
            parent.activity.rvSearch.layoutManager = if (PreferenceUtils.isShowList(parent.activity.mContext))
                LinearLayoutManager(parent.activity.mContext, LinearLayoutManager.VERTICAL, false)
            else GridLayoutManager(parent.activity.mContext, 4, GridLayoutManager.VERTICAL, false)
            parent.activity.mSearchAdapter.changeLayout()
        }
    }

    override fun onGridClicked() {
        if (PreferenceUtils.isShowList(parent.activity.mContext)) {
            PreferenceUtils.setShowList(parent.activity.mContext, false)
            parent.activity.rvSearch.layoutManager = if (PreferenceUtils.isShowList(parent.activity.mContext))
                LinearLayoutManager(parent.activity.mContext, LinearLayoutManager.VERTICAL, false)
            else GridLayoutManager(parent.activity.mContext, 4, GridLayoutManager.VERTICAL, false)
            parent.activity.mSearchAdapter.changeLayout()
        }
    }
}
