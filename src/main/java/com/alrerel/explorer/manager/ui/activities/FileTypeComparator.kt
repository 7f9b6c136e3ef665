/*
 * Puts directories and other non-files before regular files because false sorts before true.
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object FileTypeComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.isFile.compareTo(f2.isFile)
    }
}
