/*
 * Callback interface with six no-argument methods, one for each menu action, including creating a
 * new folder.
 */
package com.alrerel.explorer.manager.listeners

interface MoreMenuListener {

    fun onSortByClicked()
    fun onShowHiddenFileClicked()
    fun onLayoutChangeClicked()
    fun onCreateNewFolder()
    fun onCopyClicked()
    fun onMoveClicked()
}
