package com.alrerel.explorer.manager

import android.view.View
import com.alrerel.explorer.manager.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestSupport() {

    @Test
    fun startListsStorageFoldersFirstInNameOrder() {
        file("b.txt"); file("C.txt"); dir("b_dir"); dir("A_dir"); file(".hidden")
        val activity: MainActivity = startMain().get()

        assertEquals(listOf("A_dir", "b_dir", "b.txt", "C.txt"), shownNames(activity.view(R.id.layout_root_content)))
        assertTrue(activity.view(R.id.tv_device_available).let { (it as android.widget.TextView).text.contains("GB") })
        assertEquals(View.GONE, activity.view(R.id.layout_sd_card_storage).visibility)
        assertEquals(View.GONE, activity.view(R.id.layout_ads).visibility)
    }
}
