/*
 * Provides a common screen template: onCreate registers the activity with the page manager, runs
 * initConfig, locks portrait, sets the layout from initLayout, registers with EventBus, then calls
 * initData and initListener. When hasToolbar is true, setContentView inflates the page layout
 * inside a shared toolbar layout and sets the title, back button, right image and menu from the
 * protected flags. Subclasses must set these flags in initConfig or initLayout, because both run
 * before setContentView. onDestroy undoes the page manager and EventBus registration, and
 * permission results are passed on to PermissionHelper.
 */
package com.calmevio.smartphoto.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.PermissionUtils
import com.fujia.baselibrary.util.ActivityPageManager
import com.fujia.baselibrary.util.LanguageUtil
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.util.PermissionHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    protected lateinit var mActivity: Activity
    /**
     * Read only inside setContentView, so changing it after onCreate has no effect.
     */
    protected var hasToolbar = true
    protected lateinit var toolbar: Toolbar
    /**
     * Stays null when hasToolbar is false, because it is only looked up from the toolbar layout.
     */
    var right_img: ImageView? = null
    /**
     * Copied to the toolbar once, during setContentView; later assignments do not update the shown
     * title.
     */
    var mTitle: String = ""
    protected var hasNavigationIcon = true
    protected var hasRightImg = false
    protected var hasMenu = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageUtil.isLanguageChanged(this, HomeActivityKt::class.java)
        ActivityPageManager.getInstance().addActivity(this)
        mActivity = this
        // Runs before setContentView so that any flags it changes shape the toolbar setup.
        initConfig()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // initLayout is evaluated before setContentView runs, which lets a subclass set mTitle
        // inside it.
        setContentView(initLayout())
        // The @Subscribe method below gives every subclass at least one subscriber method, which
        // EventBus requires for registration.
        EventBus.getDefault().register(this)
        // Runs after the content is set, so subclasses can reach their views here.
        initData()
        initListener()
    }

    override fun setContentView(layoutResID: Int) {
        if (hasToolbar) {
            // Wrap the page layout in the shared toolbar layout
            super.setContentView(R.layout.activity_base)
            toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setContentInsetStartWithNavigation(-20)
            right_img = findViewById<ImageView>(R.id.right_img)
            if (hasRightImg) right_img!!.visibility = View.VISIBLE
            toolbar.title = mTitle
            if (hasNavigationIcon) toolbar.setNavigationOnClickListener { finish() }
            if (hasMenu) toolbar.inflateMenu(R.menu.menu)
            val cl_content = findViewById<ConstraintLayout>(R.id.cl_content)
            // Clears whatever cl_content already holds so that only the page layout is inside it.
            cl_content.removeAllViews()
            View.inflate(this, layoutResID, cl_content)
            // Called again because the call made by super.setContentView happened before the page
            // views were inserted.
            onContentChanged()
        } else super.setContentView(layoutResID)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityPageManager.getInstance().removeActivity(this)
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The positive button opens this app's system settings page; the negative button only closes
     * the dialog.
     */
    protected fun showDeniedDialog() {
        MaterialDialog(this).title(R.string.permission_to_apply_failed)
            ?.message(R.string.we_need_some_of_the_authority_you_refused)
            ?.positiveButton(R.string.well_go_to_settings) { _ ->
                PermissionUtils.launchAppDetailsSettings()
            }
            ?.negativeButton(R.string.refuse)
            ?.show()
    }

    open fun initConfig() {}
    abstract fun initLayout(): Int
    abstract fun initData()
    abstract fun initListener()
    override fun onClick(v: View?) {}

    /**
     * Delivered on the main thread; the default body ignores every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
