/*
 * Deletes the search activity's selected files off the main thread once deletion is confirmed. An
 * AsyncTask shows a loading dialog, tries each file in the background while counting outcomes,
 * then on the main thread shows the counts in a toast, changes the activity's select state,
 * reloads the search list and closes the dialog.
 */
package com.alrerel.explorer.manager.ui.activities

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
import java.util.ArrayList

internal class RequestDeleteDialogListener(private val activity: SearchActivity, private val selectedList: ArrayList<File>) : RequestDeleteListener {

    override fun onDeleteClicked() {
        object : AsyncTask<Void?, Void?, Void?>() {
            /**
             * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
             * the background work has finished.
             */
            var success = 0
            var failure = 0
            lateinit var mLoadingDialog: LoadingDialog
            override fun onPreExecute() {
                super.onPreExecute()
                //Loading here
                mLoadingDialog = LoadingDialog(activity.mContext, Constants.FUNCTION_DELETE)
                mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Neither back nor an outside touch can close the dialog, so it stays up until
                // onPostExecute dismisses it.
                mLoadingDialog.setCancelable(false)
                mLoadingDialog.setCanceledOnTouchOutside(false)
                mLoadingDialog.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // A failed delete does not stop the loop; for example, three files where one fails
                // give success 2 and failure 1.
                for (file in selectedList) {
                    if (FileUtils.deleteFile(activity.mContext, file)) {
                        success++
                    } else {
                        failure++
                    }
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                Utils.showToast(activity.mContext, success.toString() + " " + activity.getString(R.string.success) + ", " + failure + " " + activity.getString(R.string.failure))
                activity.changeSelectState()
                activity.reloadSearchListAfterFunction()
                mLoadingDialog.dismiss()
            }
        }.execute()
    }

}
