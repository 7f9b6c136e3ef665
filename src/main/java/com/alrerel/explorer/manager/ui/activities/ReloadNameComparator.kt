/*
 * Compares files by lowercased name, so "Zip" and "zip" tie and "apple" precedes "Banana".
 */
package com.alrerel.explorer.manager.ui.activities

import java.io.File
import java.util.Comparator

internal object ReloadNameComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase())
        }
    }
