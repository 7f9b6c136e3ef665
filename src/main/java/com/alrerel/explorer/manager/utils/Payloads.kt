/*
 * Fixed string tags for selecting, deselecting and toggle changes on file items; each value equals
 * its own name.
 */
package com.alrerel.explorer.manager.utils

object Payloads {

    const val  selectFile = "selectFile"
    const val  deSelectFile = "deSelectFile"

    // Payloads for file items
    const val  changeToggleVisible = "changeToggleVisible"
    const val  changeToggle = "changeToggle"

}
