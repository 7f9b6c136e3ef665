/*
 * Callback interface for file clicks and long clicks, where long clicks also pass the View, plus
 * one argument-free select handler.
 */
package com.alrerel.explorer.manager.listeners

import android.view.View
import java.io.File

interface FilePickerListener {

    fun onFileClicked(mFileClicked: File)
    fun onSelectFileHandler()
    fun onFileLongClicked(mFileLongClicked: File, v: View)
}
