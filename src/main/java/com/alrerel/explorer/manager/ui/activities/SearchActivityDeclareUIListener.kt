/*
 * Reacts to selection changes, clicks and long clicks in the SearchActivity results list by
 * updating the toolbar, opening items or showing a per-file action menu. onSelectFileHandler reads
 * the adapter's selected list to set the count label, enable or grey out tvFunction, and sync the
 * select-all toggle with its label. Long clicks hide the soft keyboard and show a popup whose
 * actions go to a SearchActivityFileLongClickListener built for that file.
 */
package com.alrerel.explorer.manager.ui.activities

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.FilePickerListener
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import java.io.File

class SearchActivityDeclareUIListener(val activity: SearchActivity) : FilePickerListener {

    override fun onSelectFileHandler() {

        //Update title toolbar & number file have been selected
        val numberOfSelectedFiles = activity.mSearchAdapter.getSelectedList().size
        // This is also true when the list is empty and nothing is selected (0 == 0), so the toggle
        // then shows as checked with the deselect label.
        val areAllFilesSelected = activity.mSearchAdapter.itemCount == activity.mSearchAdapter.getSelectedList().size

        // The singular label covers 0 and 1 and the plural starts at 2; the action button is
        // disabled only at 0. For example, 1 selection gives an enabled accent button and the
        // file_selected text.
        activity.tvCountSelected.text = if (numberOfSelectedFiles < 2) {
            if (numberOfSelectedFiles == 0) {
                activity.tvFunction.isEnabled = false
                activity.tvFunction.setTextColor(ContextCompat.getColor(activity.mContext, R.color.colorButtonDisable))
            } else {
                activity.tvFunction.isEnabled = true
                activity.tvFunction.setTextColor(ContextCompat.getColor(activity.mContext, R.color.colorAccent))
            }
            "$numberOfSelectedFiles ${activity.getString(R.string.file_selected)}"
        } else {
            activity.tvFunction.isEnabled = true
            activity.tvFunction.setTextColor(ContextCompat.getColor(activity.mContext, R.color.colorAccent))
            "$numberOfSelectedFiles ${activity.getString(R.string.files_selected)}"
        }

        // The listener is detached while the checked state is set, so this programmatic change
        // does not call back into the activity and alter the selection; it is reattached right
        // after.
        activity.toggleSelectAll.setOnCheckedChangeListener(null)
        if (areAllFilesSelected) {
            activity.toggleSelectAll.isChecked = true
            activity.tvSelectAll.text = activity.getString(R.string.deselect_all)
        } else {
            activity.toggleSelectAll.isChecked = false
            activity.tvSelectAll.text = activity.getString(R.string.select_all)
        }
        activity.toggleSelectAll.setOnCheckedChangeListener(activity)
    }

    override fun onFileClicked(mFileClicked: File) {
        // Folders open in MainActivity's go-to-path launch, whose RESULT_OK reloads the results;
        // files are opened directly.
        if (mFileClicked.isDirectory) {
            val intent = Intent(activity.mContext, MainActivity::class.java)
            intent.action = Constants.ACTION_GO_TO_PATH
            intent.putExtra("pathGoTo", mFileClicked.absolutePath)
            activity.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
        } else FileUtils.open(activity.mContext, mFileClicked)
    }

    /**
     * The popup's actions are handled by a new listener that keeps this listener as parent and
     * captures the long-clicked file.
     */
    override fun onFileLongClicked(mFileLongClicked: File, v: View) {
        activity.hideSoftKeyboard(v, activity.mContext)
        activity.showLongClickPopupMenu(mFileLongClicked, v, SearchActivityFileLongClickListener(this, mFileLongClicked))
    }
}
