/*
 * Reads and writes user settings in the default SharedPreferences: showing hidden files, list or
 * grid layout, sort order, SD card access and SD card name. Each method fetches the preferences
 * again from the given Context, so no state is held here. Setters use apply, which updates the
 * values in memory at once and writes them to disk in the background, so a getter called right
 * after sees the new value.
 */
package com.alrerel.explorer.manager.utils

import android.content.Context
import android.preference.PreferenceManager

object PreferenceUtils {
    /**
     * These are the keys each setting is stored under. Renaming one leaves values already saved
     * under the old key unread.
     */
    private const val showHiddenFile = "showHiddenFile"
    private const val sortBy = "sortBy"
    private const val showList = "showList"
    private const val sdCardName = "sdCardName"
    private const val accessSDCard = "accessSDCard"

    fun isShowHiddenFile(mContext: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        return sp.getBoolean(showHiddenFile, false)
    }

    fun setShowHiddenFile(mContext: Context, isShow: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        sp.edit().putBoolean(showHiddenFile, isShow).apply()
    }

    /**
     * The default is true, so the list layout is shown until the user picks the grid.
     */
    fun isShowList(mContext: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        return sp.getBoolean(showList, true)
    }

    fun setShowList(mContext: Context, isShowList: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        sp.edit().putBoolean(showList, isShowList).apply()
    }

    fun setViewInForm(mContext: Context, isGrid: Boolean) {
        setShowList(mContext, !isGrid)
    }

    fun isAccessSdCard(mContext: Context): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        return sp.getBoolean(accessSDCard, false)
    }

    fun changeAccessSdCard(mContext: Context, b: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        sp.edit().putBoolean(accessSDCard, b).apply()
    }

    fun getSdCardName(mContext: Context): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        return sp.getString(sdCardName, "")
    }

    fun setSdCardName(mContext: Context, name: String) {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        sp.edit().putString(sdCardName, name).apply()
    }

    /**
     * Returns whatever int setSort stored, with no range check. With nothing stored, it returns
     * SORT_BY_NAME, which is 0.
     */
    fun getSort(mContext: Context): Int {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        return sp.getInt(sortBy, Constants.SORT_BY_NAME)
    }

    fun setSort(mContext: Context, i: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        sp.edit().putInt(sortBy, i).apply()
    }
}
