package com.alrerel.explorer.manager.dataloader

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment

import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils

import java.io.File

/**
 * Singleton object. Loading file data
 */
object FileLoader {
    /**
     * @param mParentPath Parent's file path
     * @param isShowHidden True if show hidden file
     * @param sortBy Sort key (size, date, type); any other value sorts by name
     * @return Files and directory in [mParentPath]
     */
    fun loadFileList(mParentPath: String, isShowHidden: Boolean, sortBy: Int): ArrayList<File> {
        val fileList = ArrayList<File>()

        val parentFile = File(mParentPath)
        // listFiles returns null for a non-directory or an unreadable folder; both cases yield an
        // empty list.
        val files = parentFile.listFiles()
        if (parentFile.isDirectory && files != null) {
            for (it in files) {
                if (!it.isHidden) {
                    fileList.add(it)
                } else if (isShowHidden) {
                    fileList.add(it)
                }
            }

            // Any sortBy value other than the three constants falls through to sorting by name.
            if (sortBy == Constants.SORT_BY_SIZE) {
                // from smallest to largest
                fileList.sortWith(Comparator { file1, file2 ->
                    if (file1.isFile && file2.isFile) {
                        val fileSize1: Long = FileUtils.getFileSize(file1)
                        val fileSize2: Long = FileUtils.getFileSize(file2)
                        when {
                            fileSize1 < fileSize2 -> -1
                            fileSize1 == fileSize2 -> 0
                            else -> 1
                        }
                    } else {
                        // false sorts before true, so directories come before files; two
                        // directories compare equal and keep their listed order.
                        file1.isFile.compareTo(file2.isFile)
                    }
                })
            } else if (sortBy == Constants.SORT_BY_DATE) {
                // from the oldest to the most recent date
                fileList.sortWith(Comparator { file1, file2 ->
                    val lastModified1 = file1.lastModified()
                    val lastModified2 = file2.lastModified()
                    when {
                        lastModified1 < lastModified2 -> -1
                        lastModified1 == lastModified2 -> 0
                        else -> 1
                    }
                })
            } else if (sortBy == Constants.SORT_BY_TYPE) {
                // sort by extension, then directories before files
                fileList.sortWith(Comparator { file1, file2 ->
                    // Case-sensitive comparison, so upper-case extensions sort before lower-case
                    // ones.
                    file1.extension.compareTo(file2.extension)
                })
                // The sort is stable, so this second pass groups directories before files while
                // keeping the name order from the first pass.
                fileList.sortWith(Comparator { file1, file2 ->
                    file1.isFile.compareTo(file2.isFile)
                })
            } else {
                // sort by name (DEFAULT)
                fileList.sortWith(Comparator { file1, file2 ->
                    // Lower-cased so that "b.txt" sorts between "A.txt" and "C.txt".
                    file1.name.toLowerCase().compareTo(file2.name.toLowerCase())
                })
                fileList.sortWith(Comparator { file1, file2 ->
                    file1.isFile.compareTo(file2.isFile)
                })
            }
        }
        return fileList
    }

    /**
     * Device directory
     *     |
     *   Folder 1     Folder 2
     *     |             |
     * Folder 1.1  Folder 2.1  Folder 3.1
     *     |             |
     * [list of file in this folder]
     * @param parentDir which directory or sub directory needed to find list of file
     * @return List of all file inside [parentDir]
     */
    @SuppressLint("StaticFieldLeak")
    fun getListFilesByKey(parentDir: File?): ArrayList<File> {
        val listFile = ArrayList<File>()
        if (parentDir != null) {
            // An unreadable directory contributes no children instead of failing the whole walk.
            val files = parentDir.listFiles() ?: return listFile
            listFile.addAll(files)
            for (chFile in files) {
                if (chFile.isDirectory) {
                    // Recursion has no depth limit; each level adds its direct children first,
                    // then their descendants.
                    listFile.addAll(getListFilesByKey(chFile))
                }
            }
        }
        return listFile
    }


    /**
     * @param mContext Quick get sdcard path
     * @param childPath The directory path contains all parent directory
     * @param isDeviceStorage Need to check 2 case if user select sdcard memory path or local storage device
     * @return List of parent folder - child include
     */
    fun getParentListFolder(mContext: Context, childPath: String, isDeviceStorage: Boolean): ArrayList<File> {
        val listFolder = ArrayList<File>()
        val rootPath = if (isDeviceStorage) {
            Environment.getExternalStorageDirectory().absolutePath
        } else DiskStat.getSdCardName(mContext)
        var tempPath = childPath
        // Walks up from childPath, collecting the child first and ancestors after, until rootPath
        // is reached.
        while (tempPath != rootPath) {
            val childFile = File(tempPath)
            // Stops at the filesystem root if childPath is not under rootPath, so the loop always
            // ends.
            if (childFile.parentFile != null) {
                listFolder.add(childFile)
                tempPath = childFile.parentFile.absolutePath
            } else break
        }
        // rootPath is always appended last. Example: "/sdcard/a/b" with root "/sdcard" gives [b,
        // a, /sdcard].
        listFolder.add(File(rootPath))
        return listFolder
    }

}
