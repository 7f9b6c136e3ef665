/*
 * Carries out the search screen's overflow-menu actions by reading and changing the
 * SearchActivity's state. Delete, move and copy share one gate: nothing happens with an empty
 * result list, and an SD card without granted access leads to an access request instead of the
 * action. Hidden-file and sort changes are saved to preferences and then rerun the search on the
 * thread-pool executor with the current query text. Layout and sort choices open dialogs with
 * transparent window backgrounds.
 */
package com.alrerel.explorer.manager.ui.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch
import com.alrerel.explorer.manager.listeners.SortByListener
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.dialogs.SortByDialog
import com.alrerel.explorer.manager.ui.dialogs.ViewInFormDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.PreferenceUtils

internal class SearchMoreMenuListener(val activity: SearchActivity) : MoreMenuListenerSearch {


    /**
     * Flips the stored show-hidden preference, then always reruns the search, even when the query
     * text is empty.
     */
    override fun onShowHiddenFileClicked() {
        if (!PreferenceUtils.isShowHiddenFile(activity.mContext)) {
            PreferenceUtils.setShowHiddenFile(activity.mContext, true)
        } else {
            PreferenceUtils.setShowHiddenFile(activity.mContext, false)
        }
        // A new SearchFile is created for each run, since an AsyncTask instance can execute only
        // once; the thread-pool executor lets it run alongside other tasks.
        activity.SearchFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.edtSearch.text.toString())
    }

    override fun onDeleteClicked() {
        // With zero results there is nothing to select, so the click is ignored.
        if (activity.mSearchAdapter.itemCount > 0) {
            // Checked before functionID is touched, so when access is requested, functionID keeps
            // its previous value.
            if (DiskStat.getSdCardName(activity.mContext) != "" && !PreferenceUtils.isAccessSdCard(activity.mContext)) {
                //SD Card access
                activity.requestSdCardAccess()
            } else {
                // functionID is set before changeSelectState, so the chosen function is already
                // recorded when the state changes.
                activity.functionID = Constants.FUNCTION_DELETE
                activity.changeSelectState()
            }
        }
    }

    override fun onMoveClicked() {
        if (activity.mSearchAdapter.itemCount > 0) {
            if (DiskStat.getSdCardName(activity.mContext) != "" && !PreferenceUtils.isAccessSdCard(activity.mContext)) {
                //SD Card access
                activity.requestSdCardAccess()
            } else {
                // Same gate as delete; only the recorded function differs.
                activity.functionID = Constants.FUNCTION_MOVE
                activity.changeSelectState()
            }
        }
    }

    override fun onCopyClicked() {
        if (activity.mSearchAdapter.itemCount > 0) {
            if (DiskStat.getSdCardName(activity.mContext) != "" && !PreferenceUtils.isAccessSdCard(activity.mContext)) {
                activity.requestSdCardAccess()
            } else {
                activity.functionID = Constants.FUNCTION_COPY
                activity.changeSelectState()
            }
        }
    }

    override fun onLayoutChangeClicked() {
        val mViewInFormDialog = ViewInFormDialog(activity.mContext, SearchActivityViewInFormListener(this))
        // window!! throws if the dialog has no window.
        mViewInFormDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mViewInFormDialog.show()
    }

    override fun onSortByClicked() {
        // The dialog gets the current sortBy. Each handler below acts only when the choice
        // differs, persists it, and reruns the search only for non-empty query text. For example,
        // picking size while sorted by name saves size and refreshes the results, while picking
        // name again does nothing.
        val mSortByDialog = SortByDialog(activity.mContext, activity.sortBy, object : SortByListener {
            override fun onSortByName() {
                if (activity.sortBy != Constants.SORT_BY_NAME) {
                    activity.sortBy = Constants.SORT_BY_NAME
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    if (activity.edtSearch.text.toString() != "") {
                        activity.SearchFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.edtSearch.text.toString())
                    }
                }
            }

            override fun onSortBySize() {
                if (activity.sortBy != Constants.SORT_BY_SIZE) {
                    activity.sortBy = Constants.SORT_BY_SIZE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    if (activity.edtSearch.text.toString() != "") {
                        activity.SearchFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.edtSearch.text.toString())
                    }
                }
            }

            override fun onSortByDate() {
                if (activity.sortBy != Constants.SORT_BY_DATE) {
                    activity.sortBy = Constants.SORT_BY_DATE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    if (activity.edtSearch.text.toString() != "") {
                        activity.SearchFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.edtSearch.text.toString())
                    }
                }
            }

            override fun onSortByType() {
                if (activity.sortBy != Constants.SORT_BY_TYPE) {
                    activity.sortBy = Constants.SORT_BY_TYPE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    if (activity.edtSearch.text.toString() != "") {
                        activity.SearchFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.edtSearch.text.toString())
                    }
                }
            }
        })
        mSortByDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSortByDialog.show()
    }

}
