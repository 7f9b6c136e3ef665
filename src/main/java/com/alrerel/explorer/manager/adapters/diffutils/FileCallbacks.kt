/*
 * Supplies DiffUtil with the sizes of an old and a new file list and compares entries by absolute
 * path, so the diff reports only inserts, removals and moves, never in-place changes.
 */
package com.alrerel.explorer.manager.adapters.diffutils

import android.support.v7.util.DiffUtil

import java.io.File

/**
 * Compare old data and new data
 */
class FileCallbacks(private val mOldList: ArrayList<File>, private val mNewList: ArrayList<File>) : DiffUtil.Callback() {


    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].absolutePath == mNewList[newItemPosition].absolutePath
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    /**
     * Same test as areItemsTheSame, so a file whose size or date changed under an unchanged path
     * is not redrawn.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].absolutePath == mNewList[newItemPosition].absolutePath
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
