/*
 * Checks FileLoader directly, without a screen. It checks loadFileList on the storage root for
 * each sort order and with and without hidden files, and getParentListFolder for the breadcrumb
 * chain. AppTestSupport makes a fresh empty storage folder for each test.
 */
package com.alrerel.explorer.manager

import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileLoaderTest : AppTestSupport() {

    /**
     * Returns the listed names in the order FileLoader gives them. Hidden files are off unless
     * asked for.
     */
    private fun names(sortBy: Int, hidden: Boolean = false) =
            FileLoader.loadFileList(storage.absolutePath, hidden, sortBy).map { it.name }

    @Test
    fun sortOrdersPutFoldersFirstExceptByDate() {
        // Sizes are 4, 2 and 3 bytes, and the times run from 500 to 4000. This gives each sort
        // order its own sequence.
        file("b.txt", "xxxx").setLastModified(3000)
        file("A.pdf", "xx").setLastModified(1000)
        file("c.doc", "xxx").setLastModified(2000)
        dir("Zdir").setLastModified(4000)
        dir("adir").setLastModified(500)

        // Name order ignores case: "adir" comes before "Zdir", and "A.pdf" before "b.txt".
        assertEquals(listOf("adir", "Zdir", "A.pdf", "b.txt", "c.doc"), names(Constants.SORT_BY_NAME))
        val folders = setOf("adir", "Zdir")
        val bySize = names(Constants.SORT_BY_SIZE)
        // The two folders only have to come first, so they are compared as a set.
        assertEquals(folders, bySize.take(2).toSet())
        assertEquals(listOf("A.pdf", "c.doc", "b.txt"), bySize.drop(2))
        // By date, folders are mixed with files in ascending time: adir 500, A.pdf 1000, c.doc
        // 2000, b.txt 3000, Zdir 4000.
        assertEquals(listOf("adir", "A.pdf", "c.doc", "b.txt", "Zdir"), names(Constants.SORT_BY_DATE))
        val byType = names(Constants.SORT_BY_TYPE)
        assertEquals(folders, byType.take(2).toSet())
        // By type, files follow their extension: doc, pdf, txt.
        assertEquals(listOf("c.doc", "A.pdf", "b.txt"), byType.drop(2))
    }

    @Test
    fun hiddenFilesAreListedOnlyWhenAsked() {
        file(".h"); file("v.txt")
        assertEquals(listOf("v.txt"), names(Constants.SORT_BY_NAME))
        assertEquals(listOf(".h", "v.txt"), names(Constants.SORT_BY_NAME, hidden = true))
    }

    @Test
    fun breadcrumbRunsFromTheFolderUpToTheStorageRoot() {
        val deep = dir("a/b")
        val chain = FileLoader.getParentListFolder(org.robolectric.RuntimeEnvironment.getApplication(), deep.absolutePath, true)
        // The chain starts at the folder itself and ends at the storage root: three entries for
        // a/b.
        assertEquals(listOf(deep, deep.parentFile, storage).map { it.absolutePath }, chain.map { it.absolutePath })
    }
}
