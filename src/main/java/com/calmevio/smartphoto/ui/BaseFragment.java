/*
 * An abstract fragment base that fixes the order of subclass hooks across the lifecycle. onCreate
 * registers with EventBus, creates a CompositeDisposable and calls onRoot; onCreateView delegates
 * to initView; onActivityCreated calls initData and then listener. onAttach caches the host
 * activity and MyApplication for subclasses. onDestroy unregisters from EventBus and clears the
 * disposables.
 */
package com.calmevio.smartphoto.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calmevio.smartphoto.MyApplication;
import com.calmevio.smartphoto.common.MessageEvent;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基础类Fragment
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String title;
    protected String content;
    int drawableID;
    protected Activity activity;
    protected MyApplication app;

    protected CompositeDisposable compositeDisposable;

    public String getTitle() {
        return title;
    }

    /**
     * Called before the fragment is shown, as GuideFrameActivity does, to give it a title, body
     * text and an image resource id.
     */
    public void setTitle(String title, String content, int drawableID) {
        this.title = title;
        this.content = content;
        this.drawableID = drawableID;
    }

    /**
     * @see Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity or its application is
        // not MyApplication.
        this.activity = (Activity) context;
        this.app = (MyApplication) activity.getApplication();
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
        listener();
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
        onRoot(savedInstanceState);
    }

    public abstract void onRoot(Bundle savedInstanceState);


    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // clear disposes every subscription that subclasses added and leaves the container usable.
        compositeDisposable.clear();
    }

    /**
     * 初始化View
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);

    /**
     * 事件监听
     */
    public abstract void listener();

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
    }
}
