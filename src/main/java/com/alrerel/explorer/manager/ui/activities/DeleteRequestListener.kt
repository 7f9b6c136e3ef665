/*
 * Runs file deletion as an AsyncTask behind a loading dialog, either for the files selected on the
 * main screen or for one file from search results. Each task shows a dialog that cannot be
 * cancelled in onPreExecute on the UI thread. It then deletes in doInBackground while counting
 * successes and failures. Finally, onPostExecute toasts both counts, refreshes the owning list
 * only if something was deleted, and dismisses the dialog. A new task object is built and executed
 * on every click.
 */
package com.alrerel.explorer.manager.ui.activities

import android.os.AsyncTask
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.DeleteFileArrayListener
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.ui.dialogs.LoadingDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.Utils
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.annotation.SuppressLint
import java.io.File

/**
 * Deletes the selected files off the main thread behind a blocking loading dialog.
 */
class DeleteRequestListener(private val activity: MainActivity,
                            private val selectedList: ArrayList<File>) : RequestDeleteListener {
    override fun onDeleteClicked() {
        object : AsyncTask<Void, Void, Void>() {
            /**
             * Assigned in onPreExecute, which AsyncTask runs before doInBackground, and dismissed
             * in onPostExecute.
             */
            lateinit var mLoadingDialog: LoadingDialog
            var success = 0
            var failure = 0

            override fun onPreExecute() {
                super.onPreExecute()
                mLoadingDialog = LoadingDialog(activity.mContext, Constants.FUNCTION_DELETE)
                mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // With both cancel paths off, neither back nor an outside tap closes the dialog,
                // so it stays up until onPostExecute dismisses it.
                mLoadingDialog.setCancelable(false)
                mLoadingDialog.setCanceledOnTouchOutside(false)
                mLoadingDialog.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // Each file's outcome arrives through the listener; for example, three selected
                // files with one failure leave success at 2 and failure at 1, and the toast shows
                // those numbers.
                FileUtils.deleteFileArray(activity.mContext, selectedList, object : DeleteFileArrayListener {
                    override fun onSuccess() {
                        success += 1
                    }

                    override fun onFailure() {
                        failure += 1
                    }
                })
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                Utils.showToast(activity.mContext, "$success ${activity.getString(R.string.success)}, $failure ${activity.getString(R.string.failure)}")
                // A refresh is skipped when nothing was deleted, since the folder is unchanged;
                // changeSelectStateOnMA below still runs even if every deletion failed.
                if (success != 0) activity.updateTopFragment()
                activity.changeSelectStateOnMA()
                mLoadingDialog.dismiss()
            }
        }.execute()
    }
}

class SingleFileDeleteRequestListener(
    private val fileLongClicked: SearchActivityFileLongClickListener,
    private val mFile: File
) : RequestDeleteListener {
    @SuppressLint("StaticFieldLeak")
    override fun onDeleteClicked() {
        object : AsyncTask<Void?, Void?, Void?>() {
            var success = 0
            var failure = 0
            lateinit var mLoadingDialog: LoadingDialog
            override fun onPreExecute() {
                super.onPreExecute()
                mLoadingDialog = LoadingDialog(fileLongClicked.parent.activity.mContext, Constants.FUNCTION_DELETE)
                mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mLoadingDialog.setCancelable(false)
                mLoadingDialog.setCanceledOnTouchOutside(false)
                mLoadingDialog.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // One file gives exactly one increment, so the toast reads either 1 success and 0
                // failures or the reverse.
                if (FileUtils.deleteFile(
                        fileLongClicked.parent.activity.mContext,
                        mFile
                    )
                ) {
                    success++
                } else {
                    failure++
                }
                return null
            }

            override fun onPostExecute(unused: Void?) {
                super.onPostExecute(unused)
                // Toast thông báo
                Utils.showToast(
                    fileLongClicked.parent.activity.mContext,
                    success.toString() + " " + fileLongClicked.parent.activity.getString(R.string.success) + ", " + failure.toString() + " " + fileLongClicked.parent.activity.getString(
                        R.string.failure
                    )
                )

                // Tải lại danh sách tìm kiếm
                if (success != 0) {
                    // Reloads the search results only when the file was actually removed.
                    fileLongClicked.parent.activity.reloadSearchListAfterFunction()
                }
                mLoadingDialog.dismiss()
            }
        }.execute()
    }

}
