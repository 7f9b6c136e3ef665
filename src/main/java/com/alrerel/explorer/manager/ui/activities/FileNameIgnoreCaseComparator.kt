/*
 * Sorts files by lowercased name using the default locale, so "apple" precedes "Zoo".
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object FileNameIgnoreCaseComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.name.toLowerCase().compareTo(f2.name.toLowerCase())
    }
}
