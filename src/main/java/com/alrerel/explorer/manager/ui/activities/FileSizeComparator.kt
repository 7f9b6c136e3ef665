/*
 * Sorts regular files by ascending size, placing directories and other non-files first.
 */
package com.alrerel.explorer.manager.ui.activities

import com.alrerel.explorer.manager.utils.FileUtils

import java.io.File
import java.util.Comparator

object FileSizeComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        if (f1.isFile && f2.isFile) {
            val size1 = FileUtils.getFileSize(f1)
            val size2 = FileUtils.getFileSize(f2)
            return if (size1 < size2) -1 else if (size1 == size2) 0 else 1
        }
        // Reached unless both are regular files: false sorts before true, and two non-files
        // compare equal.
        return f1.isFile.compareTo(f2.isFile)
    }
}
