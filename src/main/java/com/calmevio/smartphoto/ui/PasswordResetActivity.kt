/*
 * A form of three rows (e-mail, code, new password) is kept in mData and drawn by SignUpAdapter.
 * Child clicks in a row send the code, flip password visibility or clear the row. The submit
 * button checks the address and the password length before submit sends the request. Errors are
 * written into the row items and shown by redrawing the list. SignUpActivity reuses the form,
 * adding a row and replacing codeType and submit.
 */
package com.calmevio.smartphoto.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.common.User
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.HttpObserver
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.EmailVerificationCodeService
import com.calmevio.smartphoto.http.service.UserResetPasswordService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sets a new password for an e-mail account: the e-mail row's send icon mails a verification
 * code, then the address, the code and the new password go to user/userResetPassword.
 */
open class PasswordResetActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Protected so a subclass can add rows before initData adds these three; the positions in
     * onItemChildClick index this list.
     */
    protected val mData = mutableListOf<MultipleItem>()
    private lateinit var mSignUpAdapter: SignUpAdapter
    private lateinit var email: MultipleItem
    private lateinit var code: MultipleItem
    private lateinit var password: MultipleItem
    /** The "type" of email/emailVerificationCode; changing the account's e-mail sends "3". */
    protected open val codeType = "2"

    override fun initLayout(): Int {
        mTitle = getString(R.string.password_reset)
        return R.layout.activity_update
    }

    override fun initData() {
        // Prefilled with the signed-in user's e-mail.
        email = MultipleItem(SignUpAdapter.EMAIL_PASSWORD_RESET, R.drawable.ic_email_black, R.drawable.ic_clear_black, R.drawable.ic_send_black, getString(R.string.email_address), User.email)
        code = MultipleItem(SignUpAdapter.EDIT_TEXT, R.drawable.ic_clear_black, getString(R.string.verification_code))
        password = MultipleItem(SignUpAdapter.PASSWORD, R.drawable.ic_lock_outline_black, R.drawable.ic_clear_black, R.drawable.ic_visibility_off_black, getString(R.string.new_password))
        mData.addAll(listOf(email, code, password))
        mSignUpAdapter = SignUpAdapter(mData)
        findViewById<RecyclerView>(R.id.rv_update).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_update).adapter = mSignUpAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit_update).setOnClickListener(this)
        mSignUpAdapter.setOnItemChildClickListener(this)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = mData[position]
        when (view?.id) {
            // An address that fails the check only gets the error text in ext, and no request is
            // sent.
            R.id.iv_desc_item_email_password_reset -> if (!RegexUtils.isEmail(item.content)) {
                item.ext = getString(R.string.invalid_email_address)
            } else {
                RetrofitManager.getService(EmailVerificationCodeService::class.java)
                    .emailVerificationCode(item.content, codeType, "VPhoto")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver(this) {
                        override fun onSuccess(data: String) {
                            // Only success is handled here; failures are left to HttpObserver.
                            ToastUtils.showLong(R.string.verification_code_has_been_sent)
                        }
                    })
            }
            R.id.iv_visibility_item_password -> {
                // Each tap flips isEnabled, and the eye icon follows it: enabled shows
                // ic_visibility_black.
                item.isEnabled = !item.isEnabled
                item.descId = if (item.isEnabled) R.drawable.ic_visibility_black else R.drawable.ic_visibility_off_black
            }
            // the clear icons of the rows
            else -> {
                // Any other child, such as a row's clear icon, empties the row's text and both of
                // its message fields.
                item.content = ""
                item.desc = ""
                item.ext = ""
            }
        }
        // Each branch changes only the clicked item, so only that row is redrawn.
        mSignUpAdapter.notifyItemChanged(position)
    }

    override fun onClick(v: View?) {
        if (v?.id != R.id.tv_submit_update) return
        if (!RegexUtils.isEmail(email.content.trim())) {
            email.ext = getString(R.string.invalid_email_address)
        } else if (password.content.trim().length < 6) {
            password.desc = getString(R.string.invalid_password)
        } else {
            // A valid form leaves through this return, so the redraw below runs only to show an
            // error.
            return submit(email.content.trim(), code.content.trim(), password.content.trim())
        }
        mSignUpAdapter.notifyDataSetChanged()
    }

    protected open fun submit(email: String, code: String, password: String) {
        // The service takes the password first, then the e-mail and the code; the observer is also
        // given the password.
        RetrofitManager.getService(UserResetPasswordService::class.java)
            .userResetPassword(password, email, code, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PasswordResetObserver(this, password, this))
    }
}
