/*
 * Callback interface that passes the new name string when rename is clicked.
 */
package com.alrerel.explorer.manager.listeners

interface RenameListener {

    fun onRenameClicked(mName: String)
}
