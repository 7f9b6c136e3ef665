/*
 * Switches the search results between grid and list: each choice acts only when it differs from
 * the shared MainActivity.IS_GRID flag, updates that flag, saves it to preferences, and redraws
 * the search adapter in the new form.
 */
package com.alrerel.explorer.manager.ui.activities

import com.alrerel.explorer.manager.listeners.ViewInFormListener
import com.alrerel.explorer.manager.utils.PreferenceUtils

internal class ViewInFormLayoutListener(private val activity: SearchActivity) : ViewInFormListener {
    override fun onGridClicked() {
        // Choosing grid while already in grid leaves the flag, the preference and the adapter
        // untouched.
        if (!MainActivity.IS_GRID) {
            MainActivity.IS_GRID = true
            PreferenceUtils.setViewInForm(activity, MainActivity.IS_GRID)
            if (activity.mSearchAdapter != null) {
                activity.mSearchAdapter.setIsGrid(true)
                activity.mSearchAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onListClicked() {
        if (MainActivity.IS_GRID) {
            MainActivity.IS_GRID = false
            PreferenceUtils.setViewInForm(activity, MainActivity.IS_GRID)
            if (activity.mSearchAdapter != null) {
                activity.mSearchAdapter.setIsGrid(false)
                activity.mSearchAdapter.notifyDataSetChanged()
            }
        }
    }
}
