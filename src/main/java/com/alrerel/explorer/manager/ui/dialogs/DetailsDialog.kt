/*
 * Full-screen dialog listing a file's name, size, display path and last-modified time, each line
 * prefixed with a localized label. The absolute path is rewritten so the storage root reads as a
 * label, and the size comes from FileUtils.sizeOf formatted by Utils.convertSize.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.Window
import android.view.WindowManager

import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

@SuppressLint("SetTextI18n")
class DetailsDialog(context: Context, private val mFile: File) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The attributes are edited and then assigned back, so the window fills the screen in both
        // directions.
        val layoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_file_details)
        val tvFileName = findViewById<TVCustom>(R.id.tv_file_name)
        val tvSize = findViewById<TVCustom>(R.id.tv_file_size)
        val tvPath = findViewById<TVCustom>(R.id.tv_file_path)
        val tvLastModified = findViewById<TVCustom>(R.id.tv_file_last_modified)
        val tvClose = findViewById<TVCustom>(R.id.tv_close)
        val path: String
        // Paths under primary external storage get that root swapped for the storage label; every
        // other path gets the SD card name from DiskStat swapped for the SD card label, and
        // replace swaps every occurrence, not only the prefix.
        if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)) {
            path = mFile.absolutePath.replace(
                Environment.getExternalStorageDirectory().absolutePath,
                context.getString(R.string.storage)
            )
        } else {
            path = mFile.absolutePath.replace(
                DiskStat.getSdCardName(context),
                context.getString(R.string.sd_card)
            )
        }

        tvFileName.text = context.getString(R.string.name) + ": " + mFile.name
        tvSize.text = context.getString(R.string.size) + ": " + Utils.convertSize(
            FileUtils.sizeOf(
                mFile
            )
        )
        tvPath.text = context.getString(R.string.path) + ": " + path
        // HH is the 24-hour field, so 1 a.m. shows as 01 and 1 p.m. as 13.
        tvLastModified.text =
            context.getString(R.string.last_modified) + ": " + Utils.convertLongToDate(
                "HH:mm:ss dd/MM/yyyy", mFile.lastModified()
            )
        tvClose.setOnClickListener {
            dismiss()
        }
    }
}
