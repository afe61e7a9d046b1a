/*
 * Robolectric test that follows a capture from the home screen's photo grid, through the camera
 * screen, to the send screens. camera() waits for the grid, taps its camera cell and checks the
 * intent. It then builds the camera screen from that intent and hands the shutter view to the
 * caller, which clicks or long-clicks it. After that, the test reads the send screen that the home
 * screen started. Before building the home screen, it registers HomeTest.FakeMediaStore under the
 * media authority, grants read permission and stores one accepted frame.
 */
package com.calmevio.smartphoto

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.smartphoto.ui.SendPhotosActivity
import com.calmevio.smartphoto.ui.SendVideoActivity
import com.calmevio.stubs.ApiServer
import com.cjt2325.cameralibrary.example.CameraActivity
import com.hyphenate.easeim.common.utils.EMClientUtil
import com.zhihu.matisse.internal.ui.MediaSelectionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Issue 11: the home grid's camera cell opens the camera; a photo opens the photo send screen, a recording the video one. */
@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * The home screen starts the IM sign-in loop, so the loop is stopped after the test to keep it
     * out of later tests.
     */
    @After
    fun tearDown() = EMClientUtil.getInstance().stopLoopLogin()

    /**
     * Runs main-looper tasks that fall due within the next 500 ms of looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Depth-first search of the view tree for the first TextView whose text starts with "Photo".
     * Returns null when there is no such view.
     */
    private fun shutter(v: View): View? = if (v is TextView && v.text.startsWith("Photo")) v
        else if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { shutter(v.getChildAt(it)) }.firstOrNull() else null

    /** Taps the camera cell of the home screen's photo grid and uses the camera screen it opens. */
    private fun camera(home: HomeActivityKt, use: (View) -> Unit) {
        // The !! fails the test if the home screen has not added a fragment with this tag.
        val tab = home.supportFragmentManager.findFragmentByTag("MatissePhotoFragment")!!
        val end = System.currentTimeMillis() + 10_000
        // The child grid fragment can appear later. The loop waits up to 10 seconds, sleeping 20
        // ms and idling the looper on each turn.
        while (tab.childFragmentManager.fragments.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        // single() fails unless exactly one child fragment exists.
        val grid = (tab.childFragmentManager.fragments.single() as MediaSelectionFragment).mRecyclerView
        // Position 1 must be the cell that starts the camera, as the next assertions check.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, intent.component!!.className)
        assertEquals("mainactivity", intent.getStringExtra(CameraActivity.CAPTURE_FROM))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        // The !! fails the test if the camera screen shows no "Photo" view.
        use(shutter(camera.window.decorView)!!)
        idle()
        // Either gesture must end with the camera screen finishing.
        assertTrue(camera.isFinishing)
    }

    @Test
    fun aCaptureOpensSendPhotosAndARecordingOpensSendVideo() {
        ApiServer.ensureStarted()
        Robolectric.setupContentProvider(HomeTest.FakeMediaStore::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        MyDatabase.getDataBase().getUserDeviceDao().insert(UserDevice(device_id = 7, isAccepted = "1"))
        val home = Robolectric.buildActivity(HomeActivityKt::class.java).setup().get()
        idle()

        // A click takes a picture. The home screen must then start SendPhotosActivity with a list
        // holding exactly one path.
        camera(home) { it.performClick() }
        val photos = shadowOf(home).nextStartedActivity
        assertEquals(SendPhotosActivity::class.java.name, photos.component!!.className)
        val photo = photos.getStringArrayListExtra("photos")!!.single()
        // The picture file must actually have been written, not just named.
        assertTrue(File(photo).length() > 0)
        val send = Robolectric.buildActivity(SendPhotosActivity::class.java, photos).setup().get()
        // The send screen must list the same path as its first item.
        assertEquals(photo, send.mPhotos.first().data)

        // A long click records instead. The video screen must get tag 0 and the path of a file
        // that exists.
        camera(home) { it.performLongClick() }
        val video = shadowOf(home).nextStartedActivity
        assertEquals(SendVideoActivity::class.java.name, video.component!!.className)
        assertEquals(0, video.getIntExtra("tag", -1))
        assertTrue(File(video.getStringExtra("video")!!).exists())
    }
}
