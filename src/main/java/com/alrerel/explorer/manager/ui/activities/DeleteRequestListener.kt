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

/**
 * Deletes the selected paths off the main thread behind a blocking loading dialog.
 */
class DeleteRequestListener(private val activity: MainActivity,
                            private val selectedList: ArrayList<String>) : RequestDeleteListener {
    override fun onDeleteClicked() {
        object : AsyncTask<Void, Void, Void>() {
            lateinit var mLoadingDialog: LoadingDialog
            /**
             * Counters are written only from doInBackground and read in onPostExecute, after the
             * background work has finished.
             */
            var success = 0
            var failure = 0

            override fun onPreExecute() {
                super.onPreExecute()
                mLoadingDialog = LoadingDialog(activity.mContext, Constants.FUNCTION_DELETE)
                mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The dialog cannot be dismissed by the user, so the task's result always lands on
                // the screen it was started from.
                mLoadingDialog.setCancelable(false)
                mLoadingDialog.setCanceledOnTouchOutside(false)
                mLoadingDialog.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {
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
                // The listing is refreshed only when at least one delete succeeded; selection mode
                // is always exited.
                if (success != 0) activity.updateTopFragment()
                activity.changeSelectStateOnMA()
                mLoadingDialog.dismiss()
            }
        }.execute()
    }
}
