/*
 * Holds shared integer codes and broadcast action strings: result codes, file operation kinds,
 * sort orders and intent action names.
 */
package com.alrerel.explorer.manager.utils

object Constants {

    // Result codes
     val RESULT_MOVE_COPY = 1
     val RESULT_SEARCH = 2
     val RESULT_ACCESS_SD_CARD = 3


    // Action constants
     val NO_FUNCTION = -1
     val FUNCTION_COPY = 1
     val FUNCTION_MOVE = 2
     val FUNCTION_DELETE = 0
     val FUNCTION_COMPRESS = 3


    // Sort constants
     val SORT_BY_NAME = 0
     val SORT_BY_SIZE = 1
     val SORT_BY_DATE = 2
     val SORT_BY_TYPE = 3


    // Broadcast actions
     val ACTION_GO_TO_PATH = "com.action.ACTION_GO_TO_PATH"
     val ACTION_SHOW_HIDE_FILE = "com.action.ACTION_SHOW_HIDE_FILE" // Show or hide hidden file
     val ACTION_CHANGE_LAYOUT =
            "com.action.ACTION_CHANGE_LAYOUT" // Change layout of file (list or grid)
     val ACTION_CHANGE_SORT_TYPE = "com.action.ACTION_CHANGE_SORT_TYPE"
     val ACTION_CHANGE_FILE_SELECTED = "com.action.ACTION_CHANGE_FILE_SELECTED"
}
