/*
 * Sorts files by case-sensitive name, so "Zoo" precedes "apple".
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

object FileNameComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return f1.name.compareTo(f2.name)
    }
}
