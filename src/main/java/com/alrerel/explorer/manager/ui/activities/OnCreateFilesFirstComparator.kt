/*
 * Puts non-files before files: each side scores 1 if a file, else 0, and equal kinds tie.
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

internal object OnCreateFilesFirstComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return if (o1.isFile) 1.compareTo(if (o2.isFile) 1 else 0) else 0.compareTo(if (o2.isFile) 1 else 0) }
    }
