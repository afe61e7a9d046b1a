package com.calmevio.smartphoto.ui

import com.calmevio.smartphoto.R
import com.calmevio.smartphoto.adapter.SignUpAdapter
import com.calmevio.smartphoto.entity.MultipleItem
import com.calmevio.smartphoto.http.RetrofitManager
import com.calmevio.smartphoto.http.service.UserRegisterService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * E-mail sign-up: a name row above the reset screen's e-mail, code and password rows; the form
 * goes to user/userRegister and the name comes back to the first-run screen (request 1).
 */
class SignUpActivity : PasswordResetActivity() {
    private val name = MultipleItem(SignUpAdapter.USERNAME, R.drawable.ic_account_black, R.drawable.ic_clear_black, "", "")
    override val codeType = "1"

    override fun initLayout() = super.initLayout().also { mTitle = getString(R.string.sign_up) }

    override fun initData() {
        name.title = getString(R.string.username)
        mData.add(name)
        super.initData()
    }

    override fun submit(email: String, code: String, password: String) {
        val userName = name.content.trim()
        RetrofitManager.getService(UserRegisterService::class.java)
            .userRegister(userName, password, email, code, "VPhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserRegisterObserver(this, userName, this))
    }
}
