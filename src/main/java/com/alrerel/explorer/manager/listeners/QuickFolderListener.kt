/*
 * Callback interface that passes the clicked folder as a File when it is selected.
 */
package com.alrerel.explorer.manager.listeners

import java.io.File

interface QuickFolderListener {

    fun onFolderClicked(mFolderClicked: File)
}
