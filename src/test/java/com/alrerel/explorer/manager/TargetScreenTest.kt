/*
 * Exercises the destination-folder screen that completes a copy or move. Each test reaches
 * TargetActivity either from a selection on the main screen or through startTarget with an action
 * and the chosen files. It opens internal storage with layout_internal, walks through folders by
 * tapping rows or breadcrumbs, and then confirms with tv_function or leaves with cancel or back.
 * The checks read the files on disk, the result code the screen finishes with, and what its list
 * and breadcrumbs show.
 */
package com.alrerel.explorer.manager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.alrerel.explorer.manager.ui.activities.TargetActivity
import com.alrerel.explorer.manager.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TargetScreenTest : AppTestSupport() {

    @Test
    fun copyFromTheMainSelectionCopiesAFolderWithItsContents() {
        file("src/inner/deep.txt", "deep"); dir("dest")
        val main = startMain()
        tap(main.get().view(R.id.im_more))
        menu(R.id.tv_copy)
        tap(row(top(main.get()), "src"))
        tap(main.get().view(R.id.tv_function))
        val request = nextStarted()!!

        // The main screen is paused before the target is built from the intent the main screen
        // started. The copy keeps the folder's inner tree and leaves the source in place.
        main.pause()
        val target = Robolectric.buildActivity(TargetActivity::class.java, request).setup().get()
        settle()
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "dest"))
        assertEquals(listOf("dest", "Storage"), crumbs(target))
        tap(target.view(R.id.tv_function))

        assertEquals("deep", File(storage, "dest/src/inner/deep.txt").readText())
        assertTrue(File(storage, "src/inner/deep.txt").exists())
        assertTrue(target.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(target).resultCode)

        // Once resumed and handed RESULT_OK, the main screen leaves selection mode.
        main.resume()
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, Intent())
        settle()
        assertEquals(View.GONE, main.get().view(R.id.layout_toolbar_select).visibility)
    }

    @Test
    fun moveTakesFilesAndFoldersIntoTheChosenFolder() {
        file("a.txt", "a"); file("box/b.txt", "b"); dir("dest")
        // The move takes a file and a whole folder, and afterwards neither is left in its old
        // place. The button reads move_to.
        val target = startTarget(Constants.FUNCTION_MOVE, File(storage, "a.txt"), File(storage, "box"))
        assertEquals(target.getString(R.string.move_to), target.text(R.id.tv_function))
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "dest"))
        tap(target.view(R.id.tv_function))

        assertEquals("a", File(storage, "dest/a.txt").readText())
        assertEquals("b", File(storage, "dest/box/b.txt").readText())
        assertFalse(File(storage, "a.txt").exists())
        assertFalse(File(storage, "box").exists())
        assertEquals(Activity.RESULT_OK, shadowOf(target).resultCode)
    }

    @Test
    fun newFolderOnlyOnceAFolderIsOpenAndTheBreadcrumbGoesBackUp() {
        file("a.txt"); dir("x/y")
        val target = startTarget(Constants.FUNCTION_COPY, File(storage, "a.txt"))
        // Before a folder is open there is nowhere to make a new one, so a toast refuses. Inside
        // x/y, the crumb x steps back up, and the new folder fresh is made in x and listed ahead
        // of y.
        tap(target.view(R.id.im_create_new_folder))
        assertEquals(target.getString(R.string.cannot_create_new_folder_in_here), toast())

        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "x")); tap(row(top(target), "y"))
        assertEquals(listOf("y", "x", "Storage"), crumbs(target))
        crumb(target, "x")
        assertEquals(listOf("x", "Storage"), crumbs(target))
        assertEquals(listOf("y"), shownNames(top(target)))

        tap(target.view(R.id.im_create_new_folder))
        dialog().findViewById<EditText>(R.id.edt_folder_name).setText("fresh")
        dialogClick(R.id.tv_create)
        assertTrue(File(storage, "x/fresh").isDirectory)
        assertEquals(listOf("fresh", "y"), shownNames(top(target)))
    }

    @Test
    fun cancelAndBackReturnWithoutTouchingFiles() {
        file("a.txt"); dir("dest")
        var target = startTarget(Constants.FUNCTION_MOVE, File(storage, "a.txt"))
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "dest"))
        tap(target.view(R.id.tv_cancel_function))
        assertTrue(target.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(target).resultCode)

        target = startTarget(Constants.FUNCTION_MOVE, File(storage, "a.txt"))
        tap(target.view(R.id.layout_internal))
        // The first back leaves the opened storage but not the screen. Only the second back
        // finishes the screen, with RESULT_CANCELED as cancel gives, and nothing is moved.
        target.onBackPressed(); settle()
        assertFalse(target.isFinishing)
        target.onBackPressed()
        assertTrue(target.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(target).resultCode)
        assertTrue(File(storage, "a.txt").exists())
        assertFalse(File(storage, "dest/a.txt").exists())
    }

    @Test
    fun leavingBeforeAFolderOpensShowsItOnReturn() {
        val intent = targetIntent(Constants.FUNCTION_COPY, file("a.txt"))
        val controller = Robolectric.buildActivity(TargetActivity::class.java, intent).setup()
        // The screen is paused, saved and stopped before settle, so it is left before the opened
        // folder appears. After start and resume, the storage listing with a.txt must show.
        controller.get().view(R.id.layout_internal).performClick()

        controller.pause().saveInstanceState(Bundle()).stop()
        settle()
        controller.start().resume()
        settle()
        assertEquals(listOf("a.txt"), shownNames(top(controller.get())))
    }

    @Test
    fun tappingTheBreadcrumbOfTheOpenFolderKeepsItOpen() {
        file("a.txt"); dir("x/y")
        val target = startTarget(Constants.FUNCTION_COPY, File(storage, "a.txt"))
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "x"))
        // Tapping the crumb of the folder already open keeps x open, with y listed.
        crumb(target, "x")
        assertEquals(listOf("x", "Storage"), crumbs(target))
        assertEquals(listOf("y"), shownNames(top(target)))
    }

    @Test
    fun copyIntoTheFolderTheItemsSitInLeavesThemWhole() {
        file("a.txt", "a"); file("box/b.txt", "b")
        val target = startTarget(Constants.FUNCTION_COPY, File(storage, "a.txt"), File(storage, "box"))
        tap(target.view(R.id.layout_internal))
        // Copying into the storage root, where both items already sit, changes nothing and adds no
        // copies.
        tap(target.view(R.id.tv_function))

        assertEquals("a", File(storage, "a.txt").readText())
        assertEquals("b", File(storage, "box/b.txt").readText())
        assertEquals(listOf("a.txt", "box"), storage.list()!!.sorted())
        assertEquals(Activity.RESULT_OK, shadowOf(target).resultCode)
    }

    @Test
    fun copyingAFolderBesideOneOfItsNameTakesTheFirstFreeNumber() {
        // Backup already holds Projects and Projects (1), so the copy is named Projects (2), and
        // the old folder keeps its file.
        file("Projects/plan.txt", "new"); file("Backup/Projects/plan.txt", "old"); dir("Backup/Projects (1)")
        val target = startTarget(Constants.FUNCTION_COPY, File(storage, "Projects"))
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "Backup"))
        tap(target.view(R.id.tv_function))

        assertEquals("old", File(storage, "Backup/Projects/plan.txt").readText())
        assertEquals("new", File(storage, "Backup/Projects (2)/plan.txt").readText())
        assertEquals(Activity.RESULT_OK, shadowOf(target).resultCode)
    }
}
