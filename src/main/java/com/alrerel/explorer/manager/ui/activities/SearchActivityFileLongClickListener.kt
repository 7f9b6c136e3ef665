/*
 * Carries out the long-click popup actions for one search result, reaching SearchActivity through
 * the parent listener. Go-to-folder, move and copy start MainActivity or TargetActivity for a
 * result under the RESULT_MOVE_COPY code. Rename, delete and details open dialogs instead, and a
 * successful rename reloads the search list itself. Before renaming, moving or copying, the path
 * must lie under primary external storage or SD card access must already be granted; otherwise the
 * activity is asked to request access. Most actions use the file passed to the callback, but
 * details uses the file captured at construction.
 */
package com.alrerel.explorer.manager.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.ViewGroup
import android.view.Window
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import com.alrerel.explorer.manager.listeners.RenameListener
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.dialogs.DetailsDialog
import com.alrerel.explorer.manager.ui.dialogs.RenameDialog
import com.alrerel.explorer.manager.ui.dialogs.RequestDeleteDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils
import java.io.File

class SearchActivityFileLongClickListener(val parent: SearchActivityDeclareUIListener, private val mFileLongClicked: File) : FileLongClickListener {

    /**
     * Opens the folder that contains the file, not the file itself, in MainActivity's go-to-path
     * mode.
     */
    override fun onGoToFolderClicked(mFile: File) {
        val intent = Intent(parent.activity.mContext, MainActivity::class.java)
        intent.action = Constants.ACTION_GO_TO_PATH
        intent.putExtra("pathGoTo", mFile.parentFile.absolutePath)
        parent.activity.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
    }

    override fun onRenameClicked(mFile: File) {
        val renameDialog = RenameDialog(parent.activity.mContext, mFile, object : RenameListener {
            override fun onRenameClicked(mName: String) {
                // Paths under the primary external storage root are renamed directly. Any other
                // path, such as one on an SD card, needs stored access, or the else branch asks
                // for it.
                if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                        || PreferenceUtils.isAccessSdCard(parent.activity.mContext)) {
                    val path = mFile.parentFile.absolutePath
                    // Files without a dot have no extension to keep
                    val dotIndex = mFile.name.lastIndexOf(".")
                    // The extension is everything from the last dot. For example, renaming
                    // report.pdf to draft keeps .pdf and checks draft.pdf in the same folder.
                    // Folders and names without a dot get no suffix, and a name like .hidden
                    // counts entirely as extension.
                    val extension = if (!mFile.isDirectory && dotIndex >= 0) mFile.name.substring(dotIndex) else ""
                    val file = File("$path${File.separator}$mName$extension")

                    // The collision check uses the final name, extension included, so only an
                    // existing entry with exactly that name blocks the rename.
                    if (file.exists()) {
                        if (mFile.isDirectory)
                            Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.folder_has_been_exists))
                        else Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.file_has_been_exists))
                    } else {
                        // Read before the rename moves the folder away.
                        val isFolder = mFile.isDirectory
                        if (FileUtils.rename(parent.activity.mContext, mFile.absolutePath, mName)) {
                            if (isFolder) {
                                Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.rename_folder_success))
                            } else {
                                Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.rename_file_success))
                            }
                            parent.activity.reloadSearchListAfterFunction()
                        } else {
                            if (mFile.isDirectory)
                                Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.rename_directory_failure))
                            else Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.rename_file_failure))
                        }
                    }
                } else parent.activity.requestSdCardAccess()
            }
        })
        // The background is made transparent before show() and the full-width layout is applied
        // after it, once the dialog window is shown.
        renameDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        renameDialog.show()
        renameDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onMoveClicked(mFile: File) {
        if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                || PreferenceUtils.isAccessSdCard(parent.activity.mContext)) {
            val intent = Intent(parent.activity.mContext, TargetActivity::class.java)
            intent.putExtra("action", Constants.FUNCTION_MOVE)
            intent.putExtra("sortBy", parent.activity.sortBy)
            // TargetActivity gets the source as a one-element path list, together with the move
            // action and the current sort order.
            intent.putExtra("pathCollector", arrayListOf(mFile.absolutePath))
            parent.activity.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
        } else parent.activity.requestSdCardAccess()
    }

    override fun onCopyClicked(mFile: File) {
        if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                || PreferenceUtils.isAccessSdCard(parent.activity.mContext)) {
            val intent = Intent(parent.activity.mContext, TargetActivity::class.java)
            intent.putExtra("action", Constants.FUNCTION_COPY)
            intent.putExtra("sortBy", parent.activity.sortBy)
            intent.putExtra("pathCollector", arrayListOf(mFile.absolutePath))
            parent.activity.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
        } else parent.activity.requestSdCardAccess()
    }

    /**
     * Only regular, non-hidden files are shared; folders and hidden files just get an explanatory
     * toast.
     */
    override fun onShareClicked(mFile: File) {
        if (!mFile.isDirectory) {
            if (mFile.isHidden) {
                Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.cannot_share_the_hidden_file))
            } else FileUtils.share(parent.activity.mContext, mFile)
        } else Utils.showToast(parent.activity.mContext, parent.activity.getString(R.string.cannot_share_folder))
    }

    override fun onDeleteClicked(mFile: File) {
        // Unlike rename, move and copy, delete asks for access whenever DiskStat reports a
        // non-empty SD card name and access is not granted, even for a file on primary storage.
        if (DiskStat.getSdCardName(parent.activity.mContext) != ""
                && !PreferenceUtils.isAccessSdCard(parent.activity.mContext)) {
            parent.activity.requestSdCardAccess()
        } else {
            // The confirmed deletion of this one file is handled by
            // SingleFileDeleteRequestListener, which receives this listener and the file.
            val requestDeleteDialog = RequestDeleteDialog(parent.activity.mContext, SingleFileDeleteRequestListener(this, mFile))
            requestDeleteDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestDeleteDialog.show()
        }
    }

    override fun onDetailsClicked(mFile: File) {
        // Shows details for the file captured in the constructor rather than the mFile argument.
        val detailsDialog = DetailsDialog(parent.activity.mContext, mFileLongClicked)
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        detailsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        detailsDialog.show()
    }
}
