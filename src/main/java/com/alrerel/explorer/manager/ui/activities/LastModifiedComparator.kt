/*
 * Sorts files oldest first by last-modified time.
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object LastModifiedComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        // lastModified() returns 0 for missing or unreadable paths, so those sort first.
        val lastModified1 = f1.lastModified()
        val lastModified2 = f2.lastModified()
        return if (lastModified1 < lastModified2) -1 else if (lastModified1 == lastModified2) 0 else 1
    }
}
