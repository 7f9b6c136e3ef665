/*
 * Supplies DiffUtil with an old and a new folder list, matching entries by file name and checking
 * absolute paths for content.
 */
package com.alrerel.explorer.manager.adapters.diffutils

import android.support.v7.util.DiffUtil

import java.io.File

/**
 * Compare old data and new data
 */
class QuickFolderCallbacks(private val mOldList: ArrayList<File>, private val mNewList: ArrayList<File>) : DiffUtil.Callback() {


    /**
     * Folders sharing a name in different places count as one item, so replacing a/Music with
     * b/Music can be reported as a change rather than a removal and insert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].name == mNewList[newItemPosition].name
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].absolutePath == mNewList[newItemPosition].absolutePath
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
