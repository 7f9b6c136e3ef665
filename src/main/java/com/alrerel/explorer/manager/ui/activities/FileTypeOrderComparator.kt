/*
 * Puts directories and other non-files before regular files; entries within the same group compare
 * equal.
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object FileTypeOrderComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.isFile.compareTo(f2.isFile)
    }
}
