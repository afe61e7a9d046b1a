/*
 * Lets the user rename the account using a single editable row prefilled with the current name.
 * Submit trims the text and checks it against the naming pattern. A failed check shows the rule in
 * the row, an unchanged name just closes the screen, and anything else is sent to the server. On
 * success it stores the name in User, posts an "update.name" event and a camera-library event
 * carrying the name, and closes.
 */
package com.calmevio.smartphoto.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cjt2325.cameralibrary.MessageCameraEvent
import com.blankj.utilcode.util.ToastUtils
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.MessageEvent
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.UpdateProfileApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import java.util.regex.Pattern

/**
 * Shares its layout with the email screen and, like it, needs initData to build mSignUpAdapter
 * before initListener registers on it.
 */
class UpdateUsernameActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var mSignUpAdapter: SignUpAdapter
    private val mData = mutableListOf<MultipleItem>()

    override fun initLayout(): Int {
        mTitle = getString(R.string.update_username)
        return R.layout.activity_update
    }

    override fun initData() {
        mData.add(//登陆名称
            MultipleItem(
                SignUpAdapter.USERNAME,
                R.drawable.ic_account_black,
                R.drawable.ic_clear_black,
                getString(R.string.username),
                User.name
            )
        )
        mSignUpAdapter = SignUpAdapter(mData)
        findViewById<RecyclerView>(R.id.rv_update).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_update).adapter = mSignUpAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit_update).setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_submit_update) -> {
                // Trimming first means leading or trailing spaces never reach the pattern, which
                // would reject them.
                val username = mData[0].content.trim()
                //用户名验证
                //只能使用字母、数字、汉字以及连接符（-）、下划线（_）、点（.）、空格
                //不能以空格开头、结尾；不能有2个及以上空格连续
                if (!Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]([-._\\s]?[a-zA-Z0-9\\u4e00-\\u9fa5]){5,29}$", username)) {
                    // The rule text goes into desc, which the clear icon also resets.
                    mData[0].desc = getString(R.string.username_rule)
                    mSignUpAdapter.notifyItemChanged(0)
                    return
                }
                //没有改变直接退出
                if (username == User.name) {
                    finish()
                    return
                }
                userModUserName(username)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // Clears the typed name and any rule message shown under it.
            R.id.iv_content_item_username -> {
                mData[position].content = ""
                mData[position].desc = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
        }
    }


    /**
     * 更新用户名
     */
    private fun userModUserName(username: String) {

        RetrofitManager
            .getService(UpdateProfileApi::class.java)
            .updateProfile(User.id, username)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver(this) {
                override fun onSuccess(data: String) {
                    // The camera event takes a list; here it holds just the new name.
                    val list = ArrayList<String>()
                    User.name = username

                    // 通知用户名已更新
                    EventBus.getDefault().post(MessageEvent("update.name"))

                    ToastUtils.showShort(R.string.update_successfully)
                    list.add(username)
                    EventBus.getDefault()
                        .post(MessageCameraEvent(MessageCameraEvent.CaptureType.MODIFY_USER_NAME, list))
                    finish()
                }
            })
    }


}
