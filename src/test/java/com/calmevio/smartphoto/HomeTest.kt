/*
 * Tests the home screen's photo and video picker tabs, the apply button, the picking up of newly
 * added media, the menu drawer and the back button. FakeMediaStore is registered under the "media"
 * authority, so MediaStore content URIs resolve to its in-memory SQLite tables. setUp fills it
 * with two photos and one video and grants read access to storage. start can store a frame in
 * UserDevice, then alternates real sleeps and looper idling until the private hasDevice flag turns
 * true or ten seconds pass. grid reaches into a tab fragment's Matisse MediaSelectionFragment for
 * its RecyclerView, and tap clicks one cell's thumbnail.
 */
package com.calmevio.smartphoto

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.http.entity.UserDevice
import com.calmevio.smartphoto.ui.HomeActivityKt
import com.calmevio.smartphoto.ui.MeFragmentKt
import com.calmevio.smartphoto.ui.SendPhotosActivity
import com.calmevio.smartphoto.ui.SendVideoActivity
import com.calmevio.smartphoto.widget.MyDialog1
import com.calmevio.stubs.ApiServer
import com.hyphenate.easeim.common.utils.EMClientUtil
import com.zhihu.matisse.internal.ui.MediaSelectionFragment
import com.zhihu.matisse.internal.ui.widget.MediaGrid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Issue 5: the home screen's photo and video tabs, apply, new media, drawer and back. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /** The phone's MediaStore: an in-memory table per collection (images, video). */
    class FakeMediaStore : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) makes a database held only in memory. The images and video
         * tables share the same columns.
         */
        private val db = SQLiteDatabase.create(null).apply {
            for (t in listOf("images", "video")) execSQL("CREATE TABLE $t (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, duration INTEGER)")
        }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            if (uri.pathSegments.size > 3) db.query(uri.pathSegments[1], p, "_id=?", arrayOf(uri.lastPathSegment), null, null, o)
            else db.query(uri.pathSegments[1], p, s, a, null, null, o)
        override fun insert(uri: Uri, v: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[1], null, v)).also { context!!.contentResolver.notifyChange(uri, null) }
        override fun getType(uri: Uri): String? = null
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        ApiServer.ensureStarted()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Stored frames are cleared, so only start(withFrame = true) adds one.
        MyDatabase.getDataBase().getUserDeviceDao().deleteAll()
        // date_added values of 1, 2 and 3 order the media, with newer.jpg after older.jpg.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/older.jpg", 1)
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/newer.jpg", 2)
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/clip.mp4", 3)
    }

    @After
    fun tearDown() = EMClientUtil.getInstance().stopLoopLogin()

    private fun media(collection: Uri, path: String, added: Long) {
        RuntimeEnvironment.getApplication().contentResolver.insert(collection, ContentValues().apply {
            // Every row gets a duration of 5000, photos included.
            put("_data", path); put("date_added", added); put("duration", 5000)
        })
    }

    /**
     * Advances the looper's simulated clock, which runs tasks delayed up to ms.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(withFrame: Boolean): HomeActivityKt {
        if (withFrame) MyDatabase.getDataBase().getUserDeviceDao().insert(UserDevice(device_id = 7, isAccepted = "1"))
        val a = Robolectric.buildActivity(HomeActivityKt::class.java).setup().get()
        val hasDevice = HomeActivityKt::class.java.getDeclaredField("hasDevice").apply { isAccessible = true }
        // Ten seconds in nanoseconds.
        val deadline = System.nanoTime() + 10_000_000_000
        // The loop runs at least once even without a frame. The real sleep lets background threads
        // move on, and the idle runs what they posted.
        do {
            Thread.sleep(20)
            idle(20)
        } while (withFrame && !hasDevice.getBoolean(a) && System.nanoTime() < deadline)
        idle()
        return a
    }

    /** The picker grid of the tab whose fragment has the tag [tab]. */
    private fun grid(a: HomeActivityKt, tab: String) =
        (a.supportFragmentManager.findFragmentByTag(tab)!!.childFragmentManager.fragments.single() as MediaSelectionFragment).mRecyclerView

    private fun tap(grid: RecyclerView, position: Int) {
        (grid.findViewHolderForAdapterPosition(position)!!.itemView as MediaGrid).mThumbnail.performClick()
        idle()
    }

    private fun apply(a: HomeActivityKt) = a.findViewById<TextView>(R.id.button_apply)

    @Test
    fun aTappedPhotoIsSentOnApply() {
        val a = start(withFrame = true)
        val grid = grid(a, "MatissePhotoFragment")
        // Four items: a header, the camera cell and the two photos, newest first.
        assertEquals(2 + 2, grid.adapter!!.itemCount) // header, camera cell, newest first
        assertEquals("Apply (1)", apply(a).text) // the grid opens on the newest photo, chosen
        // Position 3 is the older photo, so both photos are now chosen, and they are sent newest
        // first.
        tap(grid, 3)
        assertEquals("Apply (2)", apply(a).text)
        apply(a).performClick()
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(SendPhotosActivity::class.java.name, sent.component!!.className)
        assertEquals(listOf("/sdcard/DCIM/newer.jpg", "/sdcard/DCIM/older.jpg"), sent.getStringArrayListExtra("photos"))
    }

    @Test
    fun applyWithoutAFrameOpensTheAddFrameDialog() {
        val a = start(withFrame = false)
        apply(a).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is MyDialog1 && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun theVideoTabListsTheVideosAndSendsTheTappedOne() {
        val a = start(withFrame = true)
        a.findViewById<RecyclerView>(R.id.rv2).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val grid = grid(a, "MatisseVideoFragment")
        // A header, the camera cell and the one video.
        assertEquals(2 + 1, grid.adapter!!.itemCount)
        assertEquals("Apply", apply(a).text)
        tap(grid, 2)
        assertEquals("Apply (1)", apply(a).text)
        apply(a).performClick()
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(SendVideoActivity::class.java.name, sent.component!!.className)
        assertEquals("/sdcard/DCIM/clip.mp4", sent.getStringExtra("video"))
        // The video intent must carry the tag extra 0, checked against a default of -1.
        assertEquals(0, sent.getIntExtra("tag", -1))
    }

    @Test
    fun aNewPhotoAppearsUnlessTheTabWasRefreshedWithinThreeSeconds() {
        val a = start(withFrame = false)
        val refreshTime = HomeActivityKt::class.java.getDeclaredField("refreshTime").apply { isAccessible = true }
        // A refresh time of now means the tab was refreshed within three seconds, so the new photo
        // must not appear and the grid stays at 2 + 2.
        refreshTime.setLong(a, System.currentTimeMillis())
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/early.jpg", 3)
        idle()
        assertEquals(2 + 2, grid(a, "MatissePhotoFragment").adapter!!.itemCount)
        // Moving the refresh time 3001 ms back passes the three-second limit. The next insert
        // reloads the grid with early.jpg and late.jpg as well, giving 2 + 4.
        refreshTime.setLong(a, System.currentTimeMillis() - 3001)
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/late.jpg", 4)
        idle()
        assertEquals(2 + 4, grid(a, "MatissePhotoFragment").adapter!!.itemCount)
    }

    @Test
    fun theMenuOpensTheDrawer() {
        val a = start(withFrame = false)
        a.findViewById<View>(R.id.tv_t_main).performClick()
        idle(1000)
        // Drawing the window into a 1×1 bitmap lets the drawer's slide run its frames, as the note
        // says.
        a.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) // the drawer slides while drawn
        idle()
        assertTrue(a.findViewById<DrawerLayout>(R.id.id_drawerlayout).isDrawerOpen(Gravity.LEFT))
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container_me) is MeFragmentKt)
    }

    @Test
    fun backGoesToThePhonesHomeScreen() {
        val a = start(withFrame = false)
        a.onBackPressed()
        // Back must start the phone's home screen and leave this activity running.
        assertTrue(shadowOf(a).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(!a.isFinishing)
    }
}
