package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object FileTypeOrderComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        val objects1 = f1.isFile
        val objects2 = f2.isFile
        // Same rule as FileTypeComparator: non-files first, files last.
        return objects1.compareTo(objects2)
    }
}
