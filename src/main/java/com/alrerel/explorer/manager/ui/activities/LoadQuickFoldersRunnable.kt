/*
 * Switches the main screen to the external storage root. onPreExecute marks internal storage as
 * active and sets the current path, doInBackground builds the folder fragment for that path and
 * sort order, and onPostExecute swaps it in and refreshes the quick-folder strip.
 */
package com.alrerel.explorer.manager.ui.activities

import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.fragments.DisplayFragment

internal class LoadQuickFoldersRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        object : AsyncTask<Void, Void, Void>() {
            override fun onPreExecute() {
                super.onPreExecute()
                activity.deviceStorageGetting = true
                activity.mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
            }

            override fun doInBackground(vararg params: Void?): Void? {
                activity.mRootFolder = DisplayFragment().getInstance(activity.mCurrentParentPath, activity.sortBy)
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                activity.mFragmentManager.beginTransaction().
                        replace(R.id.layout_root_content, activity.mRootFolder, activity.mCurrentParentPath).commitAllowingStateLoss()
                // The strip follows the top back-stack entry if there is one; with an empty stack,
                // deviceStorageGetting set in onPreExecute selects the storage root unless it was
                // cleared meanwhile.
                val name = when {
                    activity.mFragmentManager.backStackEntryCount > 0 -> activity.mFragmentManager.getBackStackEntryAt(activity.mFragmentManager.backStackEntryCount - 1).name
                    activity.deviceStorageGetting -> Environment.getExternalStorageDirectory().absolutePath
                    else -> DiskStat.getSdCardName(activity.mContext)
                }
                activity.mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(activity.mContext, name!!, activity.deviceStorageGetting))
                activity.rvQuickFolder.smoothScrollToPosition(0)
                Log.e("updateData", "1")
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
