/*
 * Builds three rows from the shared User values, shows them in rv_account and opens
 * UpdateUsernameActivity, UpdateEmailActivity or ChangePasswordActivity when a row is tapped. When
 * a MessageEvent carrying "update.name" or "update.email" arrives, the matching row is reloaded
 * from User and redrawn, so the list follows edits made on those screens. A separate request path
 * sends a profile image value to the server, stores the returned URL in User.avatar and broadcasts
 * "update.ava".
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.calmevio.cloudframe.common.HorizontalDecoration
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.AccountAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.entity.UserModUserImage
import com.calmevio.smartphoto.http.service.UserModUserImageService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_account.*
import org.greenrobot.eventbus.EventBus

class AccountActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Row order is fixed by initData: index 0 is the name, 1 the email, 2 change password;
     * onMessageEvent and onItemClick both address rows by these positions, so adding or reordering
     * rows means updating all three places.
     */
    private val mData: ArrayList<MultipleItem> = arrayListOf()
    private var isCancelled = false
    private lateinit var mAccountAdapter: AccountAdapter

    override fun initLayout(): Int {
        mTitle = getString(R.string.user_modify_info)

        return R.layout.activity_account
    }

    override fun initData() {
        mData.add(
            MultipleItem(
                AccountAdapter.TEXTSC_TEXTEC,
                getString(R.string.username),
                User.name
            )
        )
        mData.add(
            MultipleItem(
                AccountAdapter.TEXTSC_TEXTEC,
                getString(R.string.app_setting_ava),
                User.email
            )
        )
        // This row has only a label and no trailing value.
        mData.add(MultipleItem(AccountAdapter.TEXTSC, getString(R.string.change_password)))
        mAccountAdapter = AccountAdapter(mData)

        rv_account.layoutManager = LinearLayoutManager(this)
        rv_account.addItemDecoration(
            HorizontalDecoration(
                ContextCompat.getColor(
                    this,
                    R.color.divider
                )
            )
        )
        rv_account.adapter = mAccountAdapter
    }

    override fun initListener() {
        // Needs initData to have run first, because reading the lateinit mAccountAdapter before it
        // is assigned throws UninitializedPropertyAccessException.
        mAccountAdapter.setOnItemClickListener(this)
    }

    override fun onMessageEvent(event: MessageEvent) {
        when (event.message) {
            "update.name" -> {
                // Only the changed row is rebound; any other message text falls through the when
                // and changes nothing.
                mData[0].content = User.name
                mAccountAdapter.notifyItemChanged(0)
            }
            "update.email" -> {
                mData[1].content = User.email
                mAccountAdapter.notifyItemChanged(1)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The position equals the row index in mData, so 0, 1 and 2 map to the same rows that
        // initData added.
        when (position) {
            0 -> {
                startActivity(Intent(this, UpdateUsernameActivity::class.java))
            }
            1 -> {
                startActivity(Intent(this, UpdateEmailActivity::class.java))
            }
            2 -> startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
    }

    private fun tokenUserImage(path: String) {
    }


    private fun profilePhoto(file: File, token: String) {
    }

    private fun userModUserImage(profileImage: String) {
        // The call runs on the IO scheduler and its result is delivered on the main thread, so
        // onSuccess may update User, post the event and show a toast.
        RetrofitManager.getService(UserModUserImageService::class.java)
            .userModUserImage(User.id, profileImage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {

                override fun onSuccess(data: String) {
                    // The response body arrives as a JSON string and is parsed here;
                    // profileImageUrl and message are read from the parsed object.
                    val userModUserImage = Gson().fromJson(data, UserModUserImage::class.java)

                    User.avatar = userModUserImage.profileImageUrl

                    // This screen's onMessageEvent does not handle "update.ava", so only other
                    // subscribers react to it.
                    EventBus.getDefault().post(MessageEvent("update.ava"))
                    ToastUtils.showShort(userModUserImage.message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
