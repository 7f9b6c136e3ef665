/*
 * Performs the file manager's storage operations: creating folders, renaming, deleting, copying,
 * moving, measuring size, sharing and opening files. Each write first checks, through checkSDCard
 * and isLollipop, whether the path lies outside primary external storage on Lollipop or later. If
 * so, the write goes through DocumentsContract calls on the SD card's document tree; otherwise it
 * uses plain java.io.File calls. The tree URI and the document ids come from the volume name that
 * getSdCardCode derives, shaped by formatPathFile and formatPathParentFile, and they rely on the
 * write access that keepSdCardGrant persists for that tree. copyDirectory and move are built on
 * copyFile, createNewFolder and deleteFile, and they recurse through subfolders.
 */
package com.alrerel.explorer.manager.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.DocumentsContract
import android.support.v4.content.ContextCompat
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.DeleteFileArrayListener
import com.alrerel.explorer.manager.objects.DiskStat

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.LinkedList

/**
 * Holds no fields: every method works out the SD card volume name again from the Context on each
 * call, so nothing is cached between operations.
 */
object FileUtils {

    private fun isLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    private fun checkSDCard(path: String): Boolean {
        // Any path that does not start with the primary external storage directory counts as SD
        // card, not only paths under /storage. With primary storage at /storage/emulated/0,
        // /storage/1A2B-3C4D/Music gives true and /storage/emulated/0/Music gives false.
        return path.startsWith(Environment.getExternalStorageDirectory().absolutePath).not()
    }

    /**
     * Returns false when the target already exists or any exception escapes; otherwise it reports
     * whether mkdirs or createDocument produced the folder.
     */
    fun createNewFolder(mContext: Context, parentDir: String, dirName: String): Boolean {
        try {
            val folder = "$parentDir${File.separator}${dirName}"
            if (File(folder).exists()) {
                return false
            } else {
                if (checkSDCard(parentDir) && isLollipop()) {
                    // %3A is the URL-encoded colon, so the tree's root document id is the volume
                    // name followed by a colon, the same form the ids from formatPathFile and
                    // formatPathParentFile take.
                    val sdTree: Uri = Uri.parse("content://com.android.externalstorage.documents/tree/${getSdCardCode(mContext)}%3A")
                    // For a root path such as /storage/1A2B-3C4D, formatPathParentFile yields
                    // 1A2B-3C4D: because its substring throws and nothing is appended. Deeper
                    // parents use formatPathFile, which keeps the whole relative path as the
                    // parent id.
                    val sdParent: Uri = if (parentDir == DiskStat.getSdCardName(mContext))
                        DocumentsContract.buildDocumentUriUsingTree(sdTree, formatPathParentFile(parentDir, mContext))
                    else
                        DocumentsContract.buildDocumentUriUsingTree(sdTree, formatPathFile(parentDir, mContext))
                    var sdDir: Uri? = null
                    try {
                        // A FileNotFoundException from the provider leaves sdDir null, so the
                        // method returns false instead of throwing.
                        sdDir = DocumentsContract.createDocument(mContext.contentResolver, sdParent, DocumentsContract.Document.MIME_TYPE_DIR, dirName)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    return sdDir != null
                } else {
                    // mkdirs also creates any missing parent folders and returns false if the
                    // folder could not be made.
                    return File(folder).mkdirs()
                }
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * newName is given without an extension and the old one is kept: renaming song.mp3 to track
     * gives track.mp3, while a directory or hidden file gets newName exactly.
     */
    fun rename(mContext: Context, mOldPath: String, newName: String): Boolean {
        var result = false
        val mOldFile = File(mOldPath)
        var extension: String? = ""
        val fileName = mOldFile.name
        if (mOldFile.isDirectory || mOldFile.isHidden) {
            extension = ""
        } else {
            // Only the last dot counts, so archive.tar.gz keeps just .gz.
            val i = fileName.lastIndexOf(".")
            extension = if (i >= 0) fileName.substring(i) else ""
        }
        if (checkSDCard(mOldPath) && isLollipop()) {
            val uri = convertPathToUri(mContext, mOldPath)
            // The old extension is reappended on the SD card route too, as on the File route
            // below.
            result = DocumentsContract.renameDocument(mContext.contentResolver, uri, newName + extension) != null
        } else {
            // The parent folder is found by cutting at the last slash, so mOldPath must contain
            // one; renameTo signals failure by returning false.
            val path = mOldPath.substring(0, mOldPath.lastIndexOf("/"))
            val pathNew = path + File.separator + newName + extension
            val mNewFile = File(pathNew)
            if (mOldFile.renameTo(mNewFile)) {
                result = true
            }
        }
        return result
    }

    /**
     * On the SD card route the provider removes the document in a single call; on the File route a
     * directory's contents are removed before the directory itself.
     */
    fun deleteFile(mContext: Context, mFile: File): Boolean {
        if (checkSDCard(mFile.absolutePath) && isLollipop()) {
            val uri: Uri = convertPathToUri(mContext, mFile.absolutePath)
            return DocumentsContract.deleteDocument(mContext.contentResolver, uri)
        } else {
            if (mFile.isFile) {
                return mFile.delete()
            } else {
                var childrenDeleted = true
                // Directories are emptied recursively first because File.delete only removes empty
                // directories. A path that is gone or cannot be listed has no children to empty,
                // and its own delete then fails.
                for (child in mFile.listFiles() ?: emptyArray()) {
                    if (child.isFile) {
                        if (!child.delete()) {
                            childrenDeleted = false
                        }
                    } else {
                        childrenDeleted = deleteFile(mContext, child)
                    }
                }
                // The directory itself is deleted only when the flag still reports its children as
                // removed.
                return childrenDeleted && mFile.delete()
            }
        }
    }

    /**
     * Deletes in list order and calls the listener once per file, with either onSuccess or
     * onFailure, so a caller can count results against mFileArray.size. A false result does not
     * stop the remaining deletions.
     */
    fun deleteFileArray(mContext: Context, mFileArray: ArrayList<File>, mListener: DeleteFileArrayListener) {
        mFileArray.forEach {
            if (deleteFile(mContext, it)) {
                mListener.onSuccess()
            } else {
                mListener.onFailure()
            }
        }
    }

    /**
     * Copies one file into dirTo under the same name. The read side and the write side are chosen
     * separately: each end uses a document stream when it lies on the SD card on Lollipop or
     * later, and a plain file stream otherwise. On the File route an existing fileTo is truncated
     * and overwritten.
     */
    fun copyFile(mContext: Context, fileFrom: File, dirTo: File) {
        val fileTo = File(dirTo, fileFrom.name)
        val input: FileInputStream?
        val output: FileOutputStream?
        if (checkSDCard(fileFrom.absolutePath) && isLollipop()) {
            val uriFrom: Uri? = convertPathToUri(mContext, fileFrom.absolutePath)
            if (uriFrom != null)
                input = alterDocumentRead(mContext.contentResolver, uriFrom)
            else
                input = FileInputStream(fileFrom)
        } else {
            input = FileInputStream(fileFrom)
        }
        if (checkSDCard(dirTo.absolutePath) && isLollipop()) {
            val typeFile = getMimeType(fileFrom.absolutePath)
            // createUri makes a new document named after fileTo in its parent folder, with a MIME
            // type taken from the extension, and returns its URI for writing.
            val uriTo: Uri = createUri(mContext, fileTo.absolutePath, typeFile)
            output = alterDocumentWrite(mContext.contentResolver, uriTo)
        } else {
            output = getOutputStream(fileTo.absolutePath)
        }
        // If either stream could not be opened the copy fails with FileNotFoundException, so no
        // caller takes a skipped file for a copied one. Both streams are closed either way.
        if (input != null && output != null) {
            // 16 KiB buffer. read starts at 0, so the first write is empty, and each later write
            // sends exactly the bytes the previous read returned. For a 20 KiB file the reads give
            // 16384, then 4096, then -1, which ends the loop before writing.
            val buffer = ByteArray(1024 * 16)
            var read = 0
            try {
                while (read != -1) {
                    output.write(buffer, 0, read)
                    read = input.read(buffer)
                }
            } finally {
                input.close()
                output.close()
            }
        } else {
            input?.close()
            output?.close()
            throw FileNotFoundException("Could not copy $fileFrom to $dirTo")
        }
    }

    /**
     * Recreates dirFrom inside dirTo and copies its contents into it, recursing into subfolders;
     * copy failures surface as exceptions from copyFile.
     */
    fun copyDirectory(mContext: Context, dirFrom: File, dirTo: File) {
        var dirName = dirFrom.name
        val newDir: File = File(dirTo, dirName)
        if (!newDir.exists()) {
            createNewFolder(mContext, dirTo.absolutePath, dirName)
        } else {
            // When the target directory already exists the first free numbered name is taken, and
            // the children are copied into that folder below.
            dirName = addNumericalForFile(newDir, true)
            createNewFolder(mContext, dirTo.absolutePath, dirName)
        }
        // Children go into File(dirTo, dirName), which is the numbered name when one was chosen
        // above.
        dirFrom.listFiles().forEach {
            if (it.isFile)
                copyFile(mContext, it, File(dirTo, dirName))
            else
                copyDirectory(mContext, it, File(dirTo, dirName))
        }
    }

    /**
     * Moves by copying and then deleting the source, with no rename shortcut, so even a move
     * within one volume copies every byte.
     */
    fun move(mContext: Context, fileFrom: File, dirTo: File) {
        if (fileFrom.isDirectory) {
            copyDirectory(mContext, fileFrom, dirTo)
            val newDir = File(dirTo, fileFrom.name)
            // The source is deleted only when the target directory exists after copying; a file
            // that could not be copied throws out of copyDirectory before this delete.
            if (newDir.exists()) {
                deleteFile(mContext, fileFrom)
            }
        } else {
            val newFile = File(dirTo, fileFrom.name)
            // When a file of the same name is already in dirTo, neither the copy nor the delete
            // happens, and no error is reported.
            if (!newFile.exists()) {
                copyFile(mContext, fileFrom, dirTo)
                if (File(dirTo, fileFrom.name).exists()) {
                    deleteFile(mContext, fileFrom)
                }
            }
        }
    }

    /**
     * Creates an empty document for pathFile in its parent folder on the SD card tree. Before
     * Lollipop, or when the provider throws FileNotFoundException, it returns Uri.parse of the raw
     * path instead.
     */
    private fun createUri(context: Context, pathFile: String, typeFile: String?): Uri {
        val uri: Uri
        if (isLollipop()) {
            val sdTree: Uri = Uri.parse("content://com.android.externalstorage.documents/tree/${getSdCardCode(context)}%3A")
            val sdParent: Uri = DocumentsContract.buildDocumentUriUsingTree(sdTree, formatPathParentFile(pathFile, context))
            try {
                uri = DocumentsContract.createDocument(context.contentResolver, sdParent, typeFile, File(pathFile).name)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return Uri.parse(pathFile)
            }

        } else {
            uri = Uri.parse(pathFile)
        }
        return uri
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun convertPathToUri(context: Context, path: String): Uri {
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/${getSdCardCode(context)}%3A")
        try {
            return DocumentsContract.buildDocumentUriUsingTree(tree, formatPathFile(path, context))
        } catch (e: Exception) {
            return DocumentsContract.buildDocumentUriUsingTree(tree, formatPathParentFile(path, context))
        }
    }

    /**
     * Maps the file name's extension to a MIME type through MimeTypeMap: .jpg gives image/jpeg,
     * and an extension missing from its table gives null.
     */
    private fun getMimeType(url: String): String? {
        var mimeType: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return mimeType
    }

    /**
     * Turns an absolute SD card path into a document id by replacing the /storage/<code>/ prefix
     * with <code>:, so /storage/1A2B-3C4D/Music/a.mp3 becomes 1A2B-3C4D:Music/a.mp3. The prefix is
     * cut by its length alone, so path must start with it.
     */
    private fun formatPathFile(path: String, context: Context): String {
        val sdPathRemovedCode = "/storage/${getSdCardCode(context)}/"
        return StringBuilder(getSdCardCode(context)).append(":").append(path.substring(sdPathRemovedCode.length)).toString()
    }

    /**
     * Works like formatPathFile but yields the parent folder's id: /storage/1A2B-3C4D/Music/a.mp3
     * becomes 1A2B-3C4D:Music.
     */
    private fun formatPathParentFile(path: String, context: Context): String {
        val sdPathRemovedCode = "/storage/${getSdCardCode(context)}/"
        val fixPathBuilder = StringBuilder(getSdCardCode(context))
        fixPathBuilder.append(":")
        try {
            // For a file directly in the card root, such as /storage/1A2B-3C4D/a.mp3, the end
            // index 18 is before the start 19, so substring throws and the id falls back to the
            // root, 1A2B-3C4D:.
            fixPathBuilder.append(path.substring(sdPathRemovedCode.length, path.lastIndexOf("/")))
        } catch (e: Exception) {
            e.printStackTrace()
            fixPathBuilder.append("")
        }

        return fixPathBuilder.toString()
    }

    /**
     * Opens the document for reading through a file descriptor from the resolver; returns null
     * when the provider reports FileNotFoundException.
     */
    private fun alterDocumentRead(contentResolver: ContentResolver, uri: Uri): FileInputStream? {
        try {
            val pfd = contentResolver.openFileDescriptor(uri, "r")
            val fd = pfd.fileDescriptor
            return FileInputStream(fd)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Opens the document in "w" mode through the resolver's file descriptor; returns null when the
     * provider reports FileNotFoundException.
     */
    private fun alterDocumentWrite(contentResolver: ContentResolver, uri: Uri): FileOutputStream? {
        try {
            val pfd = contentResolver.openFileDescriptor(uri, "w")
            val fd = pfd.fileDescriptor
            return FileOutputStream(fd)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Opens pathOut for writing, creating or truncating it; returns null when it cannot be opened,
     * for example when its folder is missing.
     */
    private fun getOutputStream(pathOut: String): FileOutputStream? {
        try {
            return FileOutputStream(pathOut)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Sums sizes breadth-first with a queue instead of recursion. Each listed entry adds its
     * length(), directories included, and subdirectories are queued for their own listing. Null or
     * missing input gives 0, and a plain file gives its own length.
     */
    fun getFileSize(file: File?): Long {
        var size: Long = 0
        if (file == null || !file.exists()) {
            return 0
        }
        if (!file.isDirectory) {
            return file.length()
        }
        val dirs = LinkedList<File>()
        dirs.add(file)
        while (!dirs.isEmpty()) {
            val dir = dirs.removeAt(0)
            // Missing, unreadable or empty folders are skipped rather than ending the walk.
            if (!dir.exists()) {
                continue
            }
            val listFiles = dir.listFiles()
            if (listFiles == null || listFiles.isEmpty()) {
                continue
            }
            for (child in listFiles) {
                size += child.length()
                if (child.isDirectory) {
                    dirs.add(child)
                }
            }
        }
        return size
    }

    /**
     * Finds a free name next to mFile by testing candidates in its parent folder. Only
     * copyDirectory calls it here, with isDirectory true.
     */
    private fun addNumericalForFile(mFile: File, isDirectory: Boolean): String {
        var i = 0
        val name: String
        if (isDirectory) {
            name = mFile.name
        } else {
            name = mFile.name.substring(0, mFile.name.lastIndexOf("."))
        }
        val extension = getExtensionOfFile(mFile, isDirectory)
        var mTargetName: String = name
        // Each candidate name is tested in mFile's folder: "Name", then "Name (1)", "Name (2)"...
        while (File(mFile.parentFile, mTargetName).exists()) {
            if (i == 0) {
                mTargetName = name + extension
            } else {
                mTargetName = "$name ($i)$extension"
            }
            i++
        }
        return mTargetName
    }

    /**
     * The extension is the text from the last dot onward; directories and hidden files have none.
     * A non-hidden file name must contain a dot, since lastIndexOf gives -1 otherwise and
     * substring throws.
     */
    private fun getExtensionOfFile(mFile: File, isDirectory: Boolean): String {
        val extension: String
        if (isDirectory) {
            extension = ""
        } else {
            if (mFile.isHidden) {
                extension = ""
            } else {
                extension = mFile.name.substring(mFile.name.lastIndexOf("."))
            }
        }

        return extension
    }

    /**
     * Derives the SD card's volume name from the app's external files directories. The second one,
     * such as /storage/1A2B-3C4D/Android/data/<package>/files, is cut before /Android/data/, and
     * its last segment, 1A2B-3C4D, is returned. With only primary storage present, or on any
     * exception, the result is empty.
     */
    private fun getSdCardCode(context: Context): String {
        try {
            val appsDir = ContextCompat.getExternalFilesDirs(context, null)
            // Slot 0 receives the primary storage root and slot 1 the first secondary volume.
            val paths = arrayOfNulls<String>(2)
            var count = 0
            for (dir in appsDir) {
                if (dir != null) {
                    val path = dir.absolutePath
                    val androidDataIndex = path.indexOf("/Android/data/")
                    // The slot index counts every non-null dir; volumes after the second, such as a
                    // USB drive, do not fit the two slots and are passed over.
                    if (count < paths.size && androidDataIndex >= 0 && androidDataIndex <= path.length) {
                        paths[count] = path.substring(0, androidDataIndex)
                    }
                    count++
                }
            }
            return if (paths[1] != null) paths[1]!!.substring(paths[1]!!.lastIndexOf("/") + 1) else ""
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * Checks the folder-tree picker's answer: only a grant of the SD card's root counts, and it is
     * made persistable so that it outlives a restart. A cancelled picker or another folder gives
     * false.
     */
    fun keepSdCardGrant(mContext: Context, resultCode: Int, data: Intent?): Boolean {
        // A null Intent or a missing data URI gives false before the result code is looked at.
        val treeUri = data?.data ?: return false
        if (resultCode != Activity.RESULT_OK || treeUri != Uri.parse("content://com.android.externalstorage.documents/tree/${getSdCardCode(mContext)}%3A")) {
            return false
        }
        // Persisting both read and write access lets the DocumentsContract calls above keep
        // working after the app restarts.
        mContext.contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return true
    }

    /**
     * Sends the file through a chooser as an ACTION_SEND stream. The MIME type comes from a fixed
     * table keyed by the lowercased extension, and a missing handler shows a toast.
     */
    fun share(mContext: Context, f: File) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    method.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))
            val lowerPath = f.absolutePath.toLowerCase()
            when (lowerPath.substring(maxOf(lowerPath.lastIndexOf("."), 0))) {
                ".3gp" -> intent.type = "video/*"

                ".apk" -> intent.type = "application/vnd.android.package-archive"

                ".avi" -> intent.type = "video/*"

                ".doc" -> intent.type = "application/msword"

                ".gif" -> intent.type = "image/gif"

                ".jpg" -> intent.type = "image/jpeg"

                ".mp3" -> intent.type = "audio/*"

                ".mp4" -> intent.type = "video/*"

                ".mpe" -> intent.type = "video/*"

                ".mpg" -> intent.type = "video/*"

                ".pdf" -> intent.type = "application/pdf"

                ".png" -> intent.type = "image/png"

                ".rar" -> intent.type = "application/rar"

                ".txt" -> intent.type = "text/plain"

                ".wav" -> intent.type = "audio/*"

                ".xls" -> intent.type = "application/vnd.ms-excel"

                ".zip" -> intent.type = "application/zip"

                ".docx" -> intent.type = "application/msword"

                ".flac" -> intent.type = "audio/*"

                ".jpeg" -> intent.type = "image/jpeg"

                ".mpeg" -> intent.type = "video/*"

                ".xlsx" -> intent.type = "application/vnd.ms-excel"

                else -> intent.type = "*/*"
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_file))
            intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.sharing_file_by_explorer))
            val i = Intent.createChooser(intent, mContext.getString(R.string.share_file))
            // FLAG_ACTIVITY_NEW_TASK allows mContext to be a non-Activity context such as the
            // application.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            Utils.showToast(mContext, mContext.getString(R.string.no_handler))
        }
    }

    /**
     * Opens the file in an app the user picks through ACTION_VIEW, using the MIME type MimeTypeMap
     * gives for the extension when it knows one.
     */
    fun open(mContext: Context, mFileOpen: File) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    method.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val intent = Intent(Intent.ACTION_VIEW)
            when (getType(mFileOpen.path)) {
                // Reached when MimeTypeMap has no type for the extension, for example a file name
                // with no dot; the file is then offered with a fallback type.
                null -> {
                    if (getMimeType(mFileOpen.path) != null) {
                        when (getMimeType(mFileOpen.path)) {
                            "3gp" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "apk" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/vnd.android.package-archive")

                            "avi" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "doc" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/msword")

                            "gif" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "image/gif")

                            "jpg" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "image/jpeg")

                            "mp3" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "audio/*")

                            "mp4" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "mpe" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "mpg" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "pdf" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/pdf")

                            "png" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "image/jpeg")

                            "rar" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/rar")

                            "txt" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "text/plain")

                            "wav" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "audio/*")

                            "xls" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/vnd.ms-excel")

                            "zip" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/rar")

                            "docx" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/msword")

                            "flac" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "audio/*")

                            "jpeg" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "image/jpeg")

                            "mpeg" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "video/*")

                            "xlsx" -> intent.setDataAndType(Uri.fromFile(mFileOpen), "application/vnd.ms-excel")

                            else -> intent.setDataAndType(Uri.fromFile(mFileOpen), "*/*")
                        }
                    } else {
                        intent.setDataAndType(Uri.fromFile(mFileOpen), "*/*")
                    }
                    val i = Intent.createChooser(intent, mContext.getString(R.string.choose_an_application_to_open))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mContext.startActivity(i)
                }
                else -> {
                    intent.setDataAndType(Uri.fromFile(mFileOpen), getType(mFileOpen.path))
                    val i = Intent.createChooser(intent, mContext.getString(R.string.choose_an_application_to_open))
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mContext.startActivity(i)
                }
            }
        } catch (e: ActivityNotFoundException) {
            // Unlike share, the missing-handler message is shown directly as a long Toast rather
            // than through Utils.showToast.
            Toast.makeText(mContext, mContext.getString(R.string.no_handler), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Performs the same lookup as getMimeType: the path's extension through MimeTypeMap, with null
     * when it is unknown.
     */
    private fun getType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * Unlike getFileSize, a missing file is an error here and throws IllegalArgumentException
     * instead of returning 0.
     */
    fun sizeOf(file: File): Long {
        if (!file.exists()) {
            val message = "$file does not exist"
            throw IllegalArgumentException(message)
        }
        return if (file.isDirectory) sizeOfDirectory(file) else file.length()
    }

    /**
     * Returns 0 for a missing path or a plain file.
     */
    private fun sizeOfDirectory(directory: File): Long {
        if (!directory.exists()) {
            return 0
        }
        if (!directory.isDirectory) {
            return 0
        }
        return sizeOfDirectory0(directory)
    }

    private fun sizeOfDirectory0(directory: File): Long {
        // listFiles gives null for an unreadable folder, which counts as size 0.
        val files = directory.listFiles() ?: return 0L

        var size: Long = 0
        for (file in files) {
            if (file != null) {
                size += sizeOf0(file)
                // A negative total means the Long sum overflowed; the loop stops there and the
                // negative value is returned as it stands.
                if (size < 0) {
                    break
                }
            }
        }
        return size
    }

    /**
     * Directories add only the sizes of their contents, not their own length(), unlike in
     * getFileSize.
     */
    private fun sizeOf0(file: File): Long {
        return if (file.isDirectory) {
            sizeOfDirectory0(file)
        } else {
            file.length()
        }
    }

}
