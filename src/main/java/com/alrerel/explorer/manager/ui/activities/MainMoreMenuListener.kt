/*
 * Handles the main screen's overflow-menu actions by reading and updating shared state on
 * MainActivity (current path, sort order, function ID) and preferences. Actions that write to disk
 * or start a move or copy first check that the location is internal storage or that SD card access
 * was granted, and otherwise ask for access instead. Display settings are saved to preferences and
 * announced by broadcast so listening screens can reload. The sort and layout choices broadcast
 * only when the value actually changes.
 */
package com.alrerel.explorer.manager.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.Gravity
import android.view.WindowManager
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.CreateFolderListener
import com.alrerel.explorer.manager.listeners.MoreMenuListener
import com.alrerel.explorer.manager.listeners.SortByListener
import com.alrerel.explorer.manager.listeners.ViewInFormListener
import com.alrerel.explorer.manager.ui.dialogs.CreateNewFolderDialog
import com.alrerel.explorer.manager.ui.dialogs.SortByDialog
import com.alrerel.explorer.manager.ui.dialogs.ViewInFormDialog
import com.alrerel.explorer.manager.utils.Ads
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils

class MainMoreMenuListener(private val activity: MainActivity) : MoreMenuListener {
    override fun onCreateNewFolder() {
        // Here internal storage is judged by deviceStorageGetting, whereas move and copy below
        // compare the current path with the external storage root.
        if (activity.deviceStorageGetting || PreferenceUtils.isAccessSdCard(activity.mContext)) {
            val parentPath = activity.mCurrentParentPath
            val dialog = CreateNewFolderDialog(activity.mContext, parentPath, object : CreateFolderListener {
                override fun onCreateClicked(mName: String) {
                    // The path is read again at click time instead of using parentPath, so the
                    // folder is created wherever the activity points when the name is confirmed.
                    val currentPath = activity.mCurrentParentPath
                    val context = activity.mContext
                    if (FileUtils.createNewFolder(context, currentPath, mName)) {
                        Utils.showToast(context, activity.getString(R.string.create_new_folder_success))
                        // On success an interstitial ad load starts and the top fragment is
                        // refreshed to show the new folder; on failure only a toast is shown.
                        Ads.loadInterstitialAd(activity)
                        activity.updateTopFragment()
                    } else {
                        Utils.showToast(context, activity.getString(R.string.create_new_folder_failure))
                    }
                }
            })
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            // Sets the width to match the parent and the height to wrap content, after show has
            // been called.
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            activity.requestSdCardAccess()
        }
    }

    override fun onMoveClicked() {
        // Paths outside the internal storage need SD card access first
        if (activity.mCurrentParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath) || PreferenceUtils.isAccessSdCard(activity.mContext)) {
            // Does nothing while the navigation drawer is open.
            if (!activity.drawerLayout.isDrawerOpen(Gravity.START)) {
                // The operation is recorded in functionID before changeSelectStateOnMA runs; copy
                // below follows the same steps with FUNCTION_COPY.
                activity.functionID = Constants.FUNCTION_MOVE
                activity.changeSelectStateOnMA()
            }
        } else {
            activity.requestSdCardAccess()
        }
    }

    override fun onCopyClicked() {
        if (activity.mCurrentParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath) ||
                PreferenceUtils.isAccessSdCard(activity.mContext)) {
            if (!activity.drawerLayout.isDrawerOpen(Gravity.START)) {
                activity.functionID = Constants.FUNCTION_COPY
                activity.changeSelectStateOnMA()
            }
        } else {
            activity.requestSdCardAccess()
        }
    }

    override fun onShowHiddenFileClicked() {
        // Flips the stored flag, so each click turns hidden files on if they were off and off if
        // they were on; the broadcast is sent on every click.
        if (!PreferenceUtils.isShowHiddenFile(activity.mContext)) {
            PreferenceUtils.setShowHiddenFile(activity.mContext, true)
        } else {
            PreferenceUtils.setShowHiddenFile(activity.mContext, false)
        }
        activity.mContext.sendBroadcast(Intent(Constants.ACTION_SHOW_HIDE_FILE))
    }

    override fun onLayoutChangeClicked() {
        val dialog = ViewInFormDialog(activity.mContext, object : ViewInFormListener {
            override fun onListClicked() {
                // Only a real change is saved and broadcast; choosing the layout already in use
                // does nothing.
                if (!PreferenceUtils.isShowList(activity.mContext)) {
                    PreferenceUtils.setShowList(activity.mContext, true)
                    activity.mContext.sendBroadcast(Intent(Constants.ACTION_CHANGE_LAYOUT))
                }
            }

            override fun onGridClicked() {
                if (PreferenceUtils.isShowList(activity.mContext)) {
                    PreferenceUtils.setShowList(activity.mContext, false)
                    activity.mContext.sendBroadcast(Intent(Constants.ACTION_CHANGE_LAYOUT))
                }
            }
        })

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    override fun onSortByClicked() {
        // One intent serves all four callbacks; putExtra replaces the sortBy extra, so each
        // broadcast carries the latest choice.
        val intent = Intent(Constants.ACTION_CHANGE_SORT_TYPE)
        val dialog = SortByDialog(activity.mContext, activity.sortBy, object : SortByListener {
            override fun onSortByName() {
                // Example: with sortBy at SORT_BY_NAME, picking size stores SORT_BY_SIZE, saves it
                // and broadcasts it, while picking name again changes nothing; the other three
                // callbacks follow the same pattern.
                if (activity.sortBy != Constants.SORT_BY_NAME) {
                    activity.sortBy = Constants.SORT_BY_NAME
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    intent.putExtra("sortBy", activity.sortBy)
                    activity.mContext.sendBroadcast(intent)
                }
            }

            override fun onSortBySize() {
                if (activity.sortBy != Constants.SORT_BY_SIZE) {
                    activity.sortBy = Constants.SORT_BY_SIZE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    intent.putExtra("sortBy", activity.sortBy)
                    activity.mContext.sendBroadcast(intent)
                }
            }

            override fun onSortByDate() {
                if (activity.sortBy != Constants.SORT_BY_DATE) {
                    activity.sortBy = Constants.SORT_BY_DATE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    intent.putExtra("sortBy", activity.sortBy)
                    activity.mContext.sendBroadcast(intent)
                }
            }

            override fun onSortByType() {
                if (activity.sortBy != Constants.SORT_BY_TYPE) {
                    activity.sortBy = Constants.SORT_BY_TYPE
                    PreferenceUtils.setSort(activity.mContext, activity.sortBy)
                    intent.putExtra("sortBy", activity.sortBy)
                    activity.mContext.sendBroadcast(intent)
                }
            }
        })

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
