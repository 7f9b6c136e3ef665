package com.alrerel.explorer.manager.ui.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask

import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.ui.dialogs.LoadingDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

class DeleteRequestListener(
    private val fileLongClicked: FileLongClickListener,
    private val mFile: File
) : RequestDeleteListener {
    @SuppressLint("StaticFieldLeak")
    override fun onDeleteClicked() {
        // Deletes one file, so success and failure each end at zero or one.
        object : AsyncTask<Void?, Void?, Void?>() {
            var success = 0
            var failure = 0
            lateinit var mLoadingDialog: LoadingDialog
            override fun onPreExecute() {
                super.onPreExecute()
                // Dialog is built on the UI thread before work starts; it blocks input until
                // onPostExecute.
                mLoadingDialog = LoadingDialog(fileLongClicked.owner.owner.mContext, Constants.FUNCTION_DELETE)
                mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mLoadingDialog.setCancelable(false)
                mLoadingDialog.setCanceledOnTouchOutside(false)
                mLoadingDialog.show()
            }

            /**
             * Runs off the UI thread; only counters change here, and UI work waits for
             * onPostExecute.
             */
            override fun doInBackground(vararg params: Void?): Void? {
                if (FileUtils.deleteFile(
                        fileLongClicked.owner.owner.mContext,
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
                    fileLongClicked.owner.owner.mContext,
                    success.toString() + " " + fileLongClicked.owner.owner.getString(R.string.success) + ", " + failure.toString() + " " + fileLongClicked.owner.owner.getString(
                        R.string.failure
                    )
                )

                // Tải lại danh sách tìm kiếm
                if (success != 0) {
                    fileLongClicked.owner.owner.reloadSearchListAfterFunction()
                }
                // Dismissed last, after the toast and the reload, so the list refresh happens
                // behind the still-showing dialog.
                mLoadingDialog.dismiss()
            }
        }.execute()
    }

}
