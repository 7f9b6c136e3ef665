/*
 * Callback interface with four no-argument methods, one for each sort key: name, date, size and
 * type.
 */
package com.alrerel.explorer.manager.listeners

interface SortByListener {

    fun onSortByName()
    fun onSortByDate()
    fun onSortBySize()
    fun onSortByType()
}
