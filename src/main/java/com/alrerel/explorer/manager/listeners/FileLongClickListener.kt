/*
 * Callback interface whose seven methods each receive the File that the chosen action (details, go
 * to folder, rename, delete, move, copy or share) applies to.
 */
package com.alrerel.explorer.manager.listeners

import java.io.File

interface FileLongClickListener {

    fun onDetailsClicked(mFile: File)
    fun onGoToFolderClicked(mFile: File)
    fun onRenameClicked(mFile: File)
    fun onDeleteClicked(mFile: File)
    fun onMoveClicked(mFile: File)
    fun onCopyClicked(mFile: File)
    fun onShareClicked(mFile: File)
}
