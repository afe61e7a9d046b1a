/*
 * Lets the signed-in user change their password through three password rows (current, new,
 * confirm) that SignUpAdapter shows in a RecyclerView. initData builds the rows and attaches the
 * adapter. initListener depends on initData having run first, because it registers on the lateinit
 * mSignUpAdapter. A submit tap checks the rows in a fixed order and sends the change request only
 * when every check passes. The clear and visibility icons in each row are handled in
 * onItemChildClick. User.password is both the reference for the current-password check and the
 * value replaced after a successful request.
 */
package com.calmevio.smartphoto.ui

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.UserModPasswordService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {

    // Row order is fixed: index 0 is the current password, 1 the new one and 2 the confirmation.
    // onClick reads and marks rows by these indices.
    private val mData: MutableList<MultipleItem> = mutableListOf()
    private lateinit var mSignUpAdapter: SignUpAdapter

    override fun initLayout(): Int {
        mTitle = getString(R.string.change_password)
        return R.layout.activity_change_password
    }

    override fun initData() {
        // All three rows use the PASSWORD view type and differ only in their label. Each starts
        // with the visibility-off icon, which is the starting state for the toggle in
        // onItemChildClick.
        mData.add(
            MultipleItem(
                SignUpAdapter.PASSWORD,
                R.drawable.ic_lock_outline_black,
                R.drawable.ic_clear_black,
                R.drawable.ic_visibility_off_black,
                getString(R.string.current_password)
            )
        )
        mData.add(
            MultipleItem(
                SignUpAdapter.PASSWORD,
                R.drawable.ic_lock_outline_black,
                R.drawable.ic_clear_black,
                R.drawable.ic_visibility_off_black,
                getString(R.string.new_password)
            )
        )
        mData.add(
            MultipleItem(
                SignUpAdapter.PASSWORD,
                R.drawable.ic_lock_outline_black,
                R.drawable.ic_clear_black,
                R.drawable.ic_visibility_off_black,
                getString(R.string.confirm_password)
            )
        )
        mSignUpAdapter = SignUpAdapter(mData)
        rv_change_password.layoutManager = LinearLayoutManager(this)
        rv_change_password.adapter = mSignUpAdapter
    }

    override fun initListener() {
        tv_submit_change_password.setOnClickListener(this)
        tv_forgot_password_change_password.setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_submit_change_password -> {
                // Text is trimmed before the checks, so leading or trailing spaces neither count
                // toward the six-character minimum nor take part in the comparisons.
                val current_password = mData[0].content.trim()
                val new_password = mData[1].content.trim()
                val confirm_password = mData[2].content.trim()

                // Checks stop at the first failure, so one tap reports at most one error. With
                // current "abc" (3 chars), only row 0 gets invalid_password, even if the other
                // rows are also wrong. Only the failing row is refreshed.
                if (current_password.length < 6) {
                    mData[0].desc = getString(R.string.invalid_password)
                    mSignUpAdapter.notifyItemChanged(0)
                } else if (new_password.length < 6) {
                    mData[1].desc = getString(R.string.invalid_password)
                    mSignUpAdapter.notifyItemChanged(1)
                } else if (confirm_password.length < 6) {
                    mData[2].desc = getString(R.string.invalid_password)
                    mSignUpAdapter.notifyItemChanged(2)
                } else if (current_password != User.password) {
                    mData[0].desc = getString(R.string.password_is_incorrect)
                    mSignUpAdapter.notifyItemChanged(0)
                } else if (new_password != confirm_password) {
                    mData[2].desc = getString(R.string.passwords_do_not_match)
                    mSignUpAdapter.notifyItemChanged(2)
                } else {
                    // Reached only when all three entries have at least six characters, the
                    // current one matches and the new one equals the confirmation.
                    userModPassword(current_password, new_password)
                }
            }
            tv_forgot_password_change_password -> {
                startActivity(Intent(this, PasswordResetActivity::class.java))
            }
        }
    }

    // position indexes mData directly, so it relies on adapter positions matching the list order.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        when (view?.id) {
            R.id.iv_clear_item_password -> {
                // Clearing also removes any error text, so the row is redrawn without it.
                mData[position].content = ""
                mData[position].desc = ""
                mSignUpAdapter.notifyItemChanged(position)
            }
            R.id.iv_visibility_item_password -> {
                // isEnabled serves as the visibility flag here: true pairs with
                // ic_visibility_black and false with ic_visibility_off_black. The row is then
                // rebound to show the new icon.
                mData[position].isEnabled = !mData[position].isEnabled
                if (mData[position].isEnabled) {
                    mData[position].descId = R.drawable.ic_visibility_black
                } else {
                    mData[position].descId = R.drawable.ic_visibility_off_black
                }
                mSignUpAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun userModPassword(password: String, newPassword: String) {
        // The request runs on the IO scheduler and its result arrives on the main thread, so
        // onSuccess can show a toast and finish the activity.
        RetrofitManager.getService(UserModPasswordService::class.java)
            .userModPassword(User.id, password, newPassword, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                HttpObserver(this@ChangePasswordActivity) {
                override fun onSuccess(data: String) {
                    // Updating User.password keeps later current-password checks in step with the
                    // password just sent.
                    User.password = newPassword
                    ToastUtils.showLong(R.string.success)
                    this@ChangePasswordActivity.finish()
                }
            })
    }
}
