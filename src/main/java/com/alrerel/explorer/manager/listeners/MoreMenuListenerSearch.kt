/*
 * Callback interface with six no-argument menu actions, where delete takes the place of
 * create-folder.
 */
package com.alrerel.explorer.manager.listeners

interface MoreMenuListenerSearch {

    fun onSortByClicked()
    fun onShowHiddenFileClicked()
    fun onLayoutChangeClicked()
    fun onDeleteClicked()
    fun onCopyClicked()
    fun onMoveClicked()
}
