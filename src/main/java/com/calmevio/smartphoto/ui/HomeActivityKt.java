/*
 * Home screen that switches photo, video and history panes in one container, chosen from a
 * three-tile grid, with a side drawer holding a profile fragment. The field onFragmentEvent tracks
 * the visible media pane. Content observers on the shared image and video stores set refresh
 * flags, and checkPhotoAndVideoRefresh turns those flags into throttled pane refreshes. The apply
 * button either starts the visible pane's send flow or opens a dialog that connects a device by
 * typed or scanned code. After a connect, the device list is reloaded into the local database, and
 * its LiveData sets hasDevice. initData builds the views and the first pane, onResume registers
 * the observers once, and onDestroy releases the timer, the observers and the loop login.
 */
package com.calmevio.smartphoto.ui;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fujia.baselibrary.entity.MessageCameraEvent;
import com.fujia.baselibrary.util.StatusBarUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easeim.common.utils.EMClientUtil;
import com.calmevio.smartphoto.R;
import com.calmevio.smartphoto.adapter.GridAdapter;
import com.calmevio.smartphoto.adapter.GridSpacingItemDecoration;
import com.calmevio.smartphoto.category.CategoryEntity;
import com.calmevio.smartphoto.common.User;
import com.calmevio.smartphoto.db.MyDatabase;
import com.calmevio.smartphoto.http.HttpObserver;
import com.calmevio.smartphoto.http.RetrofitManager;
import com.calmevio.smartphoto.http.entity.DeviceUser;
import com.calmevio.smartphoto.http.entity.UserDevice;
import com.calmevio.smartphoto.http.service.ConnectDiveceByQrCodeService;
import com.calmevio.smartphoto.http.service.UserDeviceApi;
import com.calmevio.smartphoto.service.AzureIotService;
import com.calmevio.smartphoto.util.PermissionHelper;
import com.calmevio.smartphoto.widget.MyDialog1;
import com.zhihu.matisse.internal.model.AlbumCollection;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.MediaSelectionFragment;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;
import com.zhihu.matisse.listener.OnFragmentEvent;
import com.zhihu.matisse.listener.OnMainActivityEvent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Callbacks from the category grid (onClickGridItem), the connect dialog (OnCenterItemClick), the
 * media fragments (updateTopBar, showPermissionDenyDialog, capture) and EventBus all arrive on
 * this activity. capture is passed on to whichever media pane onFragmentEvent points at.
 */
public class HomeActivityKt extends BaseActivity implements
        AlbumCollection.AlbumCallbacks,
        AdapterView.OnItemSelectedListener,
        MediaSelectionFragment.SelectionProvider,
        View.OnClickListener,
        MyDialog1.OnCenterItemClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        GridAdapter.GridClickLis, OnMainActivityEvent, AlbumMediaAdapter.OnPhotoCapture {

    /**
     * Pull-to-refresh is disabled during setup and again by the SETTING_REFRESH_DISABLE event.
     */
    SwipeRefreshLayout mRefreshLayout;
    private BottomNavigationView mBottomNavigationView;
    private DrawerLayout mDrawerLayout;

    private TextView button_apply;

    /**
     * The panes are kept after first use and later hidden or shown rather than replaced, so each
     * keeps its own state. Only the photo pane is created at startup. The video and history panes
     * are created on their first tap.
     */
    private MatissePhotoFragment mMatissePhotoFragment;
    private MatisseVideoFragment mMatisseVideoFragment;
    private MessageFragment mMessageFragment;
    /**
     * Set by the content observers and cleared once the matching pane is refreshed or freshly
     * created. A flag can stay set while its pane is hidden, and the next startPhotoSelect or
     * startVideoSelect then performs the pending refresh.
     */
    private boolean needRefreshPic;
    private boolean needRefreshVideo;

    MeFragmentKt meFragmentKt;

    /**
     * Kept as fields so that tapping one tile can clear the selected state of the other two.
     */
    private CategoryEntity photoCategory;
    private CategoryEntity videoCategory;
    private CategoryEntity historyCategory;


    private RecyclerView rv;

    private GridAdapter gridAdapter;
    /**
     * The visible media pane, or null while the history pane is shown. capture, excuteApplyop,
     * onPause and the both-changed branch of checkPhotoAndVideoRefresh all act through this
     * reference.
     */
    private OnFragmentEvent onFragmentEvent;

    @Override
    public int initLayout() {
        // The status bar colour is set before the layout id is returned for inflation.
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        setHasToolbar(false);
        return R.layout.activity_drawer_layout;
    }

    /**
     * The connect-device dialog. It is null until addFriend runs and is cleared again after a
     * successful connect.
     */
    private MyDialog1 myDialog1 = null;
    private Timer timer = null;
    private TimerTask keyboardTask = null;

    @Override
    public void initData() {
        initViews();
        // The loop login started here is stopped in onDestroy.
        EMClientUtil.getInstance().startLoopLogin();
        // Starts a background service each time initData runs.
        startService(new Intent(this, AzureIotService.class));
    }


    private void initViews() {
        EaseCallKitConfig callKitConfig = EaseCallKit.getInstance().getCallKitConfig();
        if(callKitConfig != null){
            callKitConfig.getAgoraAppId();
        }

        // The photo pane is added before the grid is built, which matches the photo tile starting
        // out selected.
        addMatisseFragment();
        addMeFragment();

        rv = findViewById(R.id.rv2);

        // Three columns, so the three category tiles sit in one row.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        ArrayList<CategoryEntity> list = new ArrayList<>();
        // The last argument is the type that onClickGridItem switches on. Photo starts selected,
        // to match the photo fragment that addMatisseFragment adds first.
        photoCategory = new CategoryEntity(R.drawable.home_photo_sel, R.drawable.home_photo_unsel, "", true, 0);
        list.add(photoCategory);
        videoCategory = new CategoryEntity(R.drawable.home_video_sel, R.drawable.home_video_unsel, "", false, 1);
        list.add(videoCategory);
        historyCategory = new CategoryEntity(R.drawable.home_history_sel, R.drawable.home_history_unsel, "", false, 2);
        list.add(historyCategory);
        // The activity passes itself as the GridAdapter.GridClickLis, so tile taps are handled in
        // onClickGridItem.
        gridAdapter = new GridAdapter(this, list);

        rv.setAdapter(gridAdapter);

        rv.addItemDecoration(new GridSpacingItemDecoration(2, 0, false));

        mDrawerLayout = findViewById(R.id.id_drawerlayout);

        button_apply = findViewById(R.id.button_apply);

        findViewById(R.id.pic_sel_main).setOnClickListener(this);
        // Single debouncing drops rapid repeat taps, so one burst of taps cannot open two dialogs
        // or two send screens.
        ClickUtils.applySingleDebouncing(findViewById(R.id.button_apply), this);
        // This settings icon id comes from the media picker library's resources, not the app's.
        findViewById(com.zhihu.matisse.R.id.iv_settings_main).setOnClickListener(this);
        findViewById(R.id.iv_settings_guide).setOnClickListener(this);
        findViewById(R.id.tv_t_main).setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.layout_category_content);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.red), getResources().getColor(R.color.orange), getResources().getColor(R.color.pink));
        mRefreshLayout.setEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Resetting the lock mode on close undoes any lock applied while the drawer was
                // open.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void addMatisseFragment() {
        mMatissePhotoFragment = new MatissePhotoFragment();
        // commitAllowingStateLoss does not throw if state has already been saved, but the
        // transaction may then be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_main, mMatissePhotoFragment, MatissePhotoFragment.class.getSimpleName())
                .commitAllowingStateLoss();
        // The photo pane becomes the first target of capture, refresh and apply.
        onFragmentEvent = mMatissePhotoFragment;
    }

    private void addMeFragment() {
        meFragmentKt = MeFragmentKt.Companion.newInstance();
        // The profile fragment goes into its own container, separate from container_main where the
        // panes are swapped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_me, meFragmentKt, MeFragmentKt.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Both observers are created together in registerMediaObservers. A null videoObserver
     * therefore means they are not registered yet.
     */
    private ContentObserver videoObserver;
    private ContentObserver pictureObserver;
    /**
     * Time of the last onResume. Observer callbacks only call checkPhotoAndVideoRefresh when the
     * current time is later than this.
     */
    private long resumeTimemils;

    @Override
    protected void onResume() {
        // The pending refresh check runs before the new resume time is recorded and before
        // super.onResume.
        checkPhotoAndVideoRefresh();
        resumeTimemils = System.currentTimeMillis();
        super.onResume();
        // Registration happens only on the first resume of this instance. The observers stay
        // registered through pauses and are released in onDestroy.
        if (videoObserver == null) {
            registerMediaObservers();
        }
    }

    /**
     * Throttled to one pass per 3 seconds, measured from refreshTime, which starts at 0 so the
     * first call always proceeds. Example: with refreshTime = 10000, a call at 12500 returns and
     * leaves the flags set, while a call at 13001 proceeds and sets refreshTime to 13001.
     */
    public void checkPhotoAndVideoRefresh() {
        if (System.currentTimeMillis() - refreshTime <= 3 * 1000) {
            //3秒内不刷新
            return;
        }
        refreshTime = System.currentTimeMillis();
        // When both stores changed, only the visible pane is refreshed and only its flag is
        // cleared. The other flag waits until that pane is shown. While history is shown,
        // onFragmentEvent is null, so nothing is refreshed and both flags stay set.
        if (needRefreshPic && needRefreshVideo) {
            // 视频和图片都更新了，刷新当前显示的页面

            if (onFragmentEvent instanceof MatissePhotoFragment) {
                needRefreshPic = false;
            } else if (onFragmentEvent != null) {
                needRefreshVideo = false;
            }
            if (onFragmentEvent != null) {
                onFragmentEvent.refresh();
            }
        } else {
            //更新了其中一个,刷新内容
            if (needRefreshPic) {
                if (mMatissePhotoFragment != null) {
                    mMatissePhotoFragment.refresh();
                }
                needRefreshPic = false;
            }
            if (needRefreshVideo) {
                if (mMatisseVideoFragment != null) {
                    mMatisseVideoFragment.refresh();
                }
                needRefreshVideo = false;
            }
        }

    }
    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.pic_sel_main) {

        } else if (v.getId() == R.id.button_apply) {
            excuteApplyop();
        } else if (v.getId() == com.zhihu.matisse.R.id.iv_settings_main) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == R.id.iv_settings_guide || v.getId() == R.id.tv_t_main) {
            //菜单
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }

        }

    }

    /**
     * Each call builds a new dialog and a new Timer, cancelling the earlier Timer. The TimerTask runs
     * on the Timer's own thread, so showKeyboard is posted to the main looper 600 ms after show().
     */
    private void addFriend() {
        myDialog1 = new MyDialog1(this, R.layout.activity_add_freind_dialog);
        // Dialog buttons report back through OnCenterItemClick.
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();

        if (timer != null) timer.cancel();
        timer = new Timer();
        keyboardTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        myDialog1.showKeyboard();
                    }
                });

            }
        };
        timer.schedule(keyboardTask, 600);//以毫秒为单位
    }

    /**
     * hasDevice comes from the device LiveData in initListener. With a device, the visible pane
     * runs its send step. Without one, the connect dialog opens, and any exception from building
     * it is printed and swallowed.
     */
    private void excuteApplyop() {
        if (hasDevice) {
            onFragmentEvent.stepIntoSendActivity();
        } else {
            try {
                addFriend();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (onFragmentEvent != null) {
            ((Fragment) onFragmentEvent).setUserVisibleHint(false);
        }
    }

    private void registerMediaObservers() {
        // Handler() binds to the looper of the calling thread. registerMediaObservers runs from
        // onResume on the main thread, so onChange and the refresh flags are only touched there.
        videoObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                needRefreshVideo = true;
                if (System.currentTimeMillis() > resumeTimemils) {
                    checkPhotoAndVideoRefresh();
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                needRefreshVideo = true;
                if (System.currentTimeMillis() > resumeTimemils) {
                    checkPhotoAndVideoRefresh();
                }
            }
        };
        pictureObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                needRefreshPic = true;
                if (System.currentTimeMillis() > resumeTimemils) {
                    checkPhotoAndVideoRefresh();
                }
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                needRefreshPic = true;
                if (System.currentTimeMillis() > resumeTimemils) {
                    checkPhotoAndVideoRefresh();
                }
            }
        };
        // notifyForDescendants is true, so changes to individual items under these collection URIs
        // also trigger the observers.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, pictureObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    /**
     * Time of the last check that passed the 3-second throttle in checkPhotoAndVideoRefresh.
     */
    private long refreshTime;

    @Override
    public void initListener() {
        // The LiveData is observed with this activity as lifecycle owner, so updates arrive only
        // while the activity is started and stop when it is destroyed. hasDevice becomes true
        // exactly when the list is non-null and non-empty.
        MyDatabase.Companion.getDataBase().getUserDeviceDao().queryAcceptedDevices().observe(this, new Observer<List<UserDevice>>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable List<UserDevice> userDevices) {
                LogUtils.dTag("lcs", userDevices);
                if (userDevices == null || userDevices.isEmpty()) {
                    hasDevice = false;
                } else {
                    hasDevice = true;
                }
            }
        });
    }

    /**
     * Time of the last tap on each tile. A second tap within 1 second counts as a fast click.
     */
    private long clickPhotoTime;
    private long clickVideoTime;

    private long clickMessageTime;
    /**
     * This stays false until the first LiveData emission, so an apply tap before then opens the
     * connect dialog.
     */
    private boolean hasDevice = false;

    @Override
    public void onAlbumLoad(Cursor cursor) {
        LogUtils.dTag("lcs", cursor);
    }

    /**
     * EventBus delivers this on the main thread. The overload used depends on which event class
     * was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageCameraEvent event) {
        if (event.getType() == MessageCameraEvent.CaptureType.SETTING_REFRESH_ENABLE) {

        } else if (event.getType() == MessageCameraEvent.CaptureType.SETTING_REFRESH_DISABLE) {
            // Turns pull-to-refresh off again.
            mRefreshLayout.setEnabled(false);
        }
    }

    /**
     * An event class with the same simple name from the camera library, also delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.cjt2325.cameralibrary.MessageCameraEvent event) {

        // Captured or uploaded pictures go to the photo send screen as the "photos" string list.
        // The screen is addressed by explicit package and class name.
        if (event.getType() == com.cjt2325.cameralibrary.MessageCameraEvent.CaptureType.CAPTURE_PICTURE
                || event.getType() == com.cjt2325.cameralibrary.MessageCameraEvent.CaptureType.UPLOAD_PICTURE
        ) {
            ArrayList<String> pictureList = event.getPictureList();

            Intent intent = new Intent();
            intent.setClassName("com.calmevio.smartphoto", "com.calmevio.smartphoto.ui.SendPhotosActivity");
            intent.putStringArrayListExtra("photos", pictureList);
            startActivity(intent);

        } else if (event.getType() == com.cjt2325.cameralibrary.MessageCameraEvent.CaptureType.CAPTURE_VIDEO) {
            // Only the first path is forwarded, under "video" with tag 0, so the list must hold at
            // least one entry or get(0) throws.
            ArrayList<String> pictureList = event.getPictureList();
            Intent intent = new Intent();
            intent.setClassName("com.calmevio.smartphoto", "com.calmevio.smartphoto.ui.SendVideoActivity");
            intent.putExtra("tag", 0);
            intent.putExtra("video", pictureList.get(0));
            startActivity(intent);
        } else if (event.getType() == com.cjt2325.cameralibrary.MessageCameraEvent.CaptureType.UPDATE_USER_NAME) {
            // After a user-name update, the drawer that holds the profile is closed.
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

    }


    @Override
    public void onBackPressed() {
        // A full-screen video player takes the back press first. Otherwise the home screen is
        // launched, so this activity moves to the background instead of finishing.
        if (JCVideoPlayerManager.getSecondFloor() != null) {
            JCVideoPlayerManager.getSecondFloor().backPress();
        } else {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SCAN_QR_AC matches the request code used for CaptureActivity in the scan_qr branch. Null
        // data returns without touching the dialog. myDialog1 is set by addFriend and cleared after
        // a successful connect, and a recreated activity has none, so the code is then only sent.
        if (requestCode == DevicesActivity.SCAN_QR_AC) {
            if (data == null) {
                return;
            }
            String connectCode = data.getStringExtra("scan_qr_result");
            if (myDialog1 != null) myDialog1.setInputContent(connectCode);
            // The scanned code is both shown in the dialog, when there is one, and sent at once.
            connectDeviceByQRCode(connectCode);
        }
    }

    private void connectDeviceByQRCode(String connectCode) {
        // The code is sent along with the fixed strings "VPhoto" and "". The request runs on the
        // IO scheduler, and the result is handled on the main thread.
        RetrofitManager.INSTANCE.getService(ConnectDiveceByQrCodeService.class).connectDiveceByQrCode(connectCode, "VPhoto", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver(this, 1) {
                    @Override
                    public void onSuccess(@NonNull String json) {
                        DeviceUser deviceUser = new Gson().fromJson(json, DeviceUser.class);
                        // Reloading the device list updates the local database, and the LiveData
                        // in initListener then sets hasDevice.
                        userDevice();
                        // The dialog is closed only if it is still showing. Clearing the field
                        // stops later scan results from being written into a closed dialog.
                        if (myDialog1 != null && myDialog1.isShowing()) {
                            myDialog1.dismiss();
                            myDialog1 = null;
                        }
                    }
                });

    }

    /**
     * Fetches the device list for the current user id and token, stores it locally, and so drives
     * hasDevice through the LiveData in initListener.
     */
    private void userDevice() {
        RetrofitManager.INSTANCE.getService(UserDeviceApi.class)
                .userDevice(User.INSTANCE.getId(), User.INSTANCE.getSystemToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onSuccess(@NonNull String json) {
                        super.onSuccess(json);
                        List<UserDevice> userDevices = new Gson()
                                .fromJson(json, new TypeToken<List<UserDevice>>() {
                                }.getType());
                        for (UserDevice userDevice : userDevices) {
                            try {
                                // Names arrive URL-encoded and are decoded as UTF-8, for example
                                // "Living%20Room" becomes "Living Room". If decoding throws, that
                                // name is left as received.
                                userDevice.setDevice_name(URLDecoder.decode(userDevice.getDevice_name(), "UTF-8"));
                            } catch (Exception ignore) {
                            }
                        }
                        // Database writes run on a separate thread, off the main thread. The old
                        // rows are deleted first, so the table ends up holding only the freshly
                        // fetched devices.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MyDatabase.Companion.getDataBase().getUserDeviceDao().deleteAll();
                                MyDatabase.Companion.getDataBase().getUserDeviceDao().insert(userDevices);
                            }
                        }).start();
                    }

                    @Override
                    public void onFail(int errorCode) {
                        super.onFail(errorCode);
                    }
                });

    }

    @Override
    public void OnCenterItemClick(MyDialog1 dialog, int id) {
        // This id reopens the connect dialog through addFriend, which builds a new dialog and a
        // new keyboard timer.
        if (id == DevicesActivity.START_SCAN_QR_AC) {
            addFriend();
        } else if (id == R.id.btn_cancle) {

        } else if (id == R.id.btn_sure) {
            if (dialog != null) {
                // A typed code must be exactly 9 characters and is not trimmed. Example:
                // "12345678" has 8 characters and shows the error toast, while "123456789" is
                // sent.
                if (TextUtils.isEmpty(dialog.getInputContent()) || dialog.getInputContent().length() != 9) {
                    ToastUtils.showLong(getResources().getString(R.string.intpu_error_qr));
                } else {
                    connectDeviceByQRCode(dialog.getInputContent());
                }
            }
        } else if (id == R.id.scan_qr) {

            // Camera permission is requested before opening the scanner. The scan result comes
            // back to onActivityResult under request code SCAN_QR_AC. If permission is denied,
            // nothing happens.
            PermissionHelper.INSTANCE.request(this, new String[]{Manifest.permission.CAMERA}, PermissionHelper.REQUEST_CAMERA, new PermissionHelper.SimpleCallback() {
                @Override
                public void onGranted() {
                    // The scanner's result returns to onActivityResult under SCAN_QR_AC.
                    Intent intent = new Intent(HomeActivityKt.this, CaptureActivity.class);
                    startActivityForResult(intent, DevicesActivity.SCAN_QR_AC);
                }

                @Override
                public void onDenied() {
                }
            });

        }
    }

    /**
     * Hides the other panes and shows the photo pane. A newly created pane has its refresh flag
     * cleared because it loads current media itself. An existing pane has its selection spec reset
     * and its top bar updated, and it is refreshed only if a change is pending.
     */
    private void startPhotoSelect() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mMatisseVideoFragment != null) {
            transaction.hide(mMatisseVideoFragment);
        }
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mMatissePhotoFragment == null) {
            mMatissePhotoFragment = new MatissePhotoFragment();
            needRefreshPic = false;
            transaction.add(R.id.container_main, mMatissePhotoFragment, MatissePhotoFragment.class.getSimpleName());
        } else {

            mMatissePhotoFragment.resetSelectionSpec();
            transaction.show(mMatissePhotoFragment);
            onFragmentEvent = mMatissePhotoFragment;
            onFragmentEvent.updateTopBar();
            if (needRefreshPic) {
                onFragmentEvent.refresh();
                needRefreshPic = false;
            }
        }
        // Assigned on both paths, so capture and apply reach the photo pane even when it was just
        // created.
        onFragmentEvent = mMatissePhotoFragment;


        // A single commit applies all the hide, show and add steps together.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The same steps as startPhotoSelect, for the video pane and its refresh flag.
     */
    private void startVideoSelect() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mMatissePhotoFragment != null) {
            transaction.hide(mMatissePhotoFragment);
        }
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
        if (mMatisseVideoFragment == null) {
            mMatisseVideoFragment = new MatisseVideoFragment();
            needRefreshVideo = false;
            transaction.add(R.id.container_main, mMatisseVideoFragment, MatisseVideoFragment.class.getSimpleName());
        } else {
            mMatisseVideoFragment.resetSelectionSpec();
            transaction.show(mMatisseVideoFragment);
            onFragmentEvent = mMatisseVideoFragment;
            onFragmentEvent.updateTopBar();
            if (needRefreshVideo) {
                onFragmentEvent.refresh();
                needRefreshVideo = false;
            }
        }
        onFragmentEvent = mMatisseVideoFragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * The history pane is not a media target, so onFragmentEvent is set to null. While it is
     * shown, capture does nothing and shared-flag refreshes wait.
     */
    private void startHistorySelect() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mMatissePhotoFragment != null) {
            transaction.hide(mMatissePhotoFragment);
        }
        if (mMatisseVideoFragment != null) {
            transaction.hide(mMatisseVideoFragment);
        }
        if (mMessageFragment == null) {
            mMessageFragment = new MessageFragment();
            transaction.add(R.id.container_main, mMessageFragment, MessageFragment.class.getSimpleName());
        } else {
            transaction.show(mMessageFragment);
        }
        onFragmentEvent = null;

        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.navigation_home) {
            item.getItemId();
        }
        // Returning false tells the bottom navigation view not to show the tapped item as
        // selected.
        return false;
    }

    @Override
    public void onClickGridItem(CategoryEntity categoryEntity) {
        // Type 0 is photo. Example of a fast click: clickPhotoTime = 5000 and a tap at 5800 gives
        // 800 ≤ 1000, so fastClick runs on the pane if it is added. Video playback is paused
        // before switching.
        if (categoryEntity.getType() == 0) {
            if (System.currentTimeMillis() - clickPhotoTime <= 1 * 1000) {
                if (mMatissePhotoFragment != null && mMatissePhotoFragment.isAdded()) {
                    mMatissePhotoFragment.fastClick();
                }
            }

            if (mMatisseVideoFragment != null) {
                mMatisseVideoFragment.videoPause();
            }
            categoryEntity.setSelected(true);
            videoCategory.setSelected(false);
            historyCategory.setSelected(false);
            gridAdapter.notifyDataSetChanged();
            clickPhotoTime = System.currentTimeMillis();
            // The apply button is shown for both media panes and hidden for history.
            button_apply.setVisibility(View.VISIBLE);
            startPhotoSelect();


        } else if (categoryEntity.getType() == 1) {
            if (System.currentTimeMillis() - clickVideoTime <= 1 * 1000) {
                if (mMatisseVideoFragment != null && mMatisseVideoFragment.isAdded()) {
                    mMatisseVideoFragment.fastClick();
                }
            }
            // The player tag is set before an existing video pane prepares its player.
            JCVideoPlayerManager.tag = "MediaSelectionVideo";
            if (mMatisseVideoFragment != null) {
                mMatisseVideoFragment.initIJPlayer();
            }
            categoryEntity.setSelected(true);
            photoCategory.setSelected(false);
            historyCategory.setSelected(false);
            gridAdapter.notifyDataSetChanged();
            clickVideoTime = System.currentTimeMillis();
            button_apply.setVisibility(View.VISIBLE);
            startVideoSelect();
        } else if (categoryEntity.getType() == 2) {
            if (System.currentTimeMillis() - clickMessageTime <= 1 * 1000) {
                if (mMessageFragment != null && mMessageFragment.isAdded()) {
                    mMessageFragment.fastClick();
                }
            }
            if (mMatisseVideoFragment != null) {
                mMatisseVideoFragment.videoPause();
            }
            categoryEntity.setSelected(true);
            photoCategory.setSelected(false);
            videoCategory.setSelected(false);
            gridAdapter.notifyDataSetChanged();
            clickMessageTime = System.currentTimeMillis();
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            button_apply.setVisibility(View.INVISIBLE);

            startHistorySelect();
        }
    }

    @Override
    public void updateTopBar(String pageNum) {
        // The media panes report text that is shown on the apply button.
        button_apply.setText(pageNum);
    }


    @Override
    public void showPermissionDenyDialog() {
        // The denial dialog is provided by BaseActivity.
        showDeniedDialog();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAlbumReset() {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void capture() {
        if (onFragmentEvent != null) {
            ((AlbumMediaAdapter.OnPhotoCapture) onFragmentEvent).capture();
        }
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return null;
    }

    /**
     * Stops the loop login, cancels a pending keyboard task and its Timer, and unregisters the
     * media observers from registerMediaObservers.
     */
    @Override
    protected void onDestroy() {
        // The loop login is stopped before super.onDestroy runs.
        EMClientUtil.getInstance().stopLoopLogin();
        super.onDestroy();
        LogUtils.dTag("lcs", "onDestroy");
        if (keyboardTask != null) {
            keyboardTask.cancel();
            keyboardTask = null;

        }
        if (timer != null) {
            timer.cancel();
            timer = null;

        }

        // Unregistering stops the resolver from calling back into this destroyed activity.
        if (videoObserver != null) {
            getContentResolver().unregisterContentObserver(videoObserver);
        }
        if (pictureObserver != null) {
            getContentResolver().unregisterContentObserver(pictureObserver);
        }

    }

}
