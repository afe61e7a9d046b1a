/*
 * Shows a five-row settings list and acts on taps by row position: open account editing, clear
 * stored messages, open the guide, or log out. Rows are built once in initData into mData, which
 * the adapter displays and onMessageEvent later edits in place. initListener reads the lateinit
 * adapter, so it must run after initData. With a stored push token, logout first sends it to the
 * server and clears local session state only on success. Without one, it clears that state at
 * once. Both paths reset User and IM fields, post "log.out", open SigninActivity and finish.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.chatuidemo.Constant
import com.hyphenate.easeim.DemoHelper
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SettingsAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.db.MyDatabase
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.UpdateFcmTokenService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.settings_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Rows in display order; the position numbers in onItemClick and index 0 in onMessageEvent
     * depend on this order.
     */
    private val mData = mutableListOf<MultipleItem>()
    private lateinit var mSettingsAdapter: SettingsAdapter

    /**
     * Returns the layout id and, as a side effect, sets the screen title.
     */
    override fun initLayout() = R.layout.settings_activity.also { mTitle = getString(R.string.settings) }

    override fun initData() {
        // Row 0 shows the current user name as its right-side text and is refreshed by the
        // "update.name" event.
        mData.add(MultipleItem(SettingsAdapter.TEXTSC_TEXTEC, getString(R.string.user_modify_info), User.name))
        mData.add(MultipleItem(SettingsAdapter.TEXTSC, getString(R.string.clear_messages)))
        // Row 2 shows the app version name and has no case in onItemClick, so tapping it does
        // nothing.
        mData.add(MultipleItem(SettingsAdapter.TEXTSC_TEXTEC, getString(R.string.version), AppUtils.getAppVersionName()))
        mData.add(MultipleItem(SettingsAdapter.TEXTSC, getString(R.string.user_guide)))
        mData.add(MultipleItem(SettingsAdapter.TEXTSC, getString(R.string.log_out)))
        mSettingsAdapter = SettingsAdapter(mData)
        rv_settings.layoutManager = LinearLayoutManager(this@SettingsActivity)
        rv_settings.addItemDecoration(HorizontalDecoration(ContextCompat.getColor(this@SettingsActivity, R.color.divider)))
        rv_settings.adapter = mSettingsAdapter
    }

    override fun initListener() {
        mSettingsAdapter.onItemClickListener = this
    }

    override fun onMessageEvent(event: MessageEvent) {
        when (event.message) {
            "update.name" -> {
                // Index 0 is the name row, so notifyItemChanged redraws only that row instead of
                // the whole list.
                mData[0].content = User.name
                mSettingsAdapter.notifyItemChanged(0)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (position) {
            0 -> {
                startActivity(Intent(this, AccountActivity::class.java))
            }
            1 -> {
                MaterialDialog(this).show {
                    title(R.string.clear_messages_title)
                    negativeButton(R.string.cancel)
                    positiveButton(R.string.confirm) {
                        // Runs the delete on the coroutine default dispatcher, off the main
                        // thread, and not tied to this activity, so it continues even if the
                        // screen closes.
                        GlobalScope.launch {
                            MyDatabase.dataBase.getMessageDao().deleteAll()
                        }
                    }
                }
            }
            3 -> {
                startActivity(Intent(this@SettingsActivity, GuideFrameActivity::class.java))
            }
            4 -> {
                MaterialDialog(this).show {
                    title(R.string.log_out_title)
                    negativeButton(R.string.cancel)
                    positiveButton(R.string.confirm) {
                        // With a stored push token, logout waits for the server call, and local
                        // state is cleared only in its onSuccess.
                        if (User.pushToken.isNotEmpty()) {
                            updateFcmToken(User.pushToken, System.currentTimeMillis().toString())
                        } else {
                            User.isLogin = false
                            User.spName = ""
                            // An exception while resetting IM state is printed and skipped, so the
                            // logout still posts its event and navigates to sign-in.
                            try {
                                User.imPassword = ""
                                User.imUsername = ""
                                Constant.IM_USER_NAME = ""
                                Constant.IM_USER_PWD = ""
                                Constant.login_im_success = false
                                DemoHelper.getInstance().logout(false)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Subscribers registered on the default EventBus receive "log.out"
                            // before this screen opens sign-in and finishes.
                            EventBus.getDefault().post(MessageEvent("log.out"))
                            startActivity(Intent(this@SettingsActivity, SigninActivity::class.java))
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the old token and, as the new token, the current time in milliseconds as a decimal
     * string, about 13 digits for present-day clocks. The request runs on the IO scheduler and its
     * result is handled on the main thread, so the UI work in onSuccess is allowed.
     */
    private fun updateFcmToken(oldFcmToken: String, newFcmToken: String) {
        RetrofitManager.getService(UpdateFcmTokenService::class.java).updateFcmToken(User.id, User.name, oldFcmToken, newFcmToken, "VPhoto")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver(this) {
                    override fun onSuccess(data: String) {
                        User.isLogin = false
                        User.spName = ""
                        EventBus.getDefault().post(MessageEvent("log.out"))
                        try {
                            User.imPassword = ""
                            User.imUsername = ""
                            Constant.IM_USER_NAME = ""
                            Constant.IM_USER_PWD = ""
                            Constant.login_im_success = false
                            DemoHelper.getInstance().logout(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        startActivity(Intent(this@SettingsActivity, SigninActivity::class.java))
                        finish()
                    }
                })
    }

}
