/*
 * Callback interface that passes the entered name string when create is clicked.
 */
package com.alrerel.explorer.manager.listeners

interface CreateFolderListener {

    fun onCreateClicked(mName: String)
}
