/*
 * A full-screen onboarding pager of five GuideFrameFragment pages, with a row of dot indicators
 * and left, right and done controls. initLayout sets up the window and layout, and initData builds
 * the pages, dots, adapter and listeners. The page-change listener moves the focused dot, records
 * indexPostion and calls showArrows. Because of this, both swipes and the right arrow keep the
 * dots, the index and the buttons in step. The left arrow and done both finish the activity.
 */
package com.calmevio.smartphoto.ui;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.calmevio.smartphoto.R;
import com.calmevio.smartphoto.ui.viewpager.DepthPageTransformer;
import com.calmevio.smartphoto.ui.viewpager.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

public class GuideFrameActivity extends BaseActivity implements View.OnClickListener {
    private View arrowLeft, arrowRight, done;
    private ViewPager viewPager;
    private LinearLayout ll_point_group;
    /**
     * For example, a 10dp dot is drawn at 12dp while focused.
     */
    private float scaleFactor = 1.2f;//Scaling coefficient
    private int duration = 100;//Zoom animation duration
    private List<ImageView> listImg;
    /**
     * The current page index, set from onPageSelected and bumped by the right arrow before it asks
     * for the next page.
     */
    private int indexPostion = 0;
    private TextView guide_welcome;
    List<BaseFragment> fragmentList;

    @Override
    public void initData() {
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);

        new DepthPageTransformer();
        ViewPagerScroller scroller = new ViewPagerScroller(GuideFrameActivity.this);
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(viewPager);

        // Navigation dots
        ll_point_group = findViewById(R.id.ll_point_group);

        arrowLeft = findViewById(R.id.array_left_p);
        done = findViewById(R.id.done);
        done.setOnClickListener(this);
        arrowRight = findViewById(R.id.array_right);

        // Build the guide pages
        fragmentList = buildPages();
        // One dot is created per page, so the dot list and the fragment list share indexes, which
        // onPageSelected relies on.
        int pageSize = fragmentList.size();
        listImg = new ArrayList<ImageView>();

        ll_point_group.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < pageSize; i++) {

            ImageView imgNav = new ImageView(this);
            if (i == 0) {
                imgNav.setImageResource(R.drawable.y_focused);
            } else {
                imgNav.setImageResource(R.drawable.y_normal);
            }
            listImg.add(imgNav);
            // Dot size and spacing
            int px = ConvertUtils.dp2px(10);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px,
                    px);
            params.leftMargin = px;// Spacing between two dots

            imgNav.setLayoutParams(params);

            ll_point_group.addView(imgNav);
        }

        // ViewPager does not report the initial page through onPageSelected, so page 0's dot is
        // enlarged and its buttons are set up by hand here.
        viewPager.setAdapter(new ViewPagerThirdManagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(showPageChange);
        scaleView(listImg.get(0), 1f, scaleFactor, 1f, scaleFactor, duration);
        showArrows(0);
        //Left arrow button listener
        arrowLeft.setOnClickListener(this);
        //Next slide button listener
        arrowRight.setOnClickListener(this);
    }

    /**
     * Picks which controls show for a page index. The first page shows both arrows and hides done,
     * the last page shows only done, and middle pages show both arrows. INVISIBLE keeps a view's
     * space in the layout, while GONE removes it.
     */
    private void showArrows(int position) {
        if (position == 0) {//First page
            arrowRight.setVisibility(View.VISIBLE);
            done.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        } else if (position == fragmentList.size() - 1) {//Last page
            done.setVisibility(View.VISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.GONE);
        } else {//Middle pages
            done.setVisibility(View.GONE);
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List order here is the page order. Titles, texts and images are set before the fragments are
     * attached, and the first page has an empty title.
     */
    private List<BaseFragment> buildPages() {
        List<BaseFragment> fragments = new ArrayList<>();
        GuideFrameFragment fragment = new GuideFrameFragment();
        fragment.setTitle("", getResources().getString(R.string.guide_ask_freind), R.drawable.guider33);
        GuideFrameFragment fragment1 = new GuideFrameFragment();
        fragment1.setTitle(getResources().getString(R.string.guide_add_freind), getResources().getString(R.string.guide_add_freind_content), R.drawable.guider12);
        GuideFrameFragment fragment2 = new GuideFrameFragment();
        fragment2.setTitle(getResources().getString(R.string.guide_add_freind_code), getResources().getString(R.string.guide_add_freind_code_content), R.drawable.guider22);
        GuideFrameFragment fragment3 = new GuideFrameFragment();
        fragment3.setTitle(getResources().getString(R.string.guide_add_mailbox_title), getResources().getString(R.string.guide_add_mailbox_content), R.drawable.guider44);
        GuideFrameFragment fragment4 = new GuideFrameFragment();
        fragment4.setTitle(getResources().getString(R.string.guide_send_email_title), getResources().getString(R.string.guide_send_email_content), R.drawable.guider55);
        fragments.add(fragment);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        return fragments;
    }

    /**
     * Scales around the view's centre. setFillAfter keeps the final scale after the animation
     * ends, so the focused dot stays enlarged until clearAnimation resets it.
     */
    private void scaleView(View view, float fromX, float toX, float fromY, float toY, int duration) {
        ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(duration);
        sa.setFillAfter(true);
        view.startAnimation(sa);//Set animation
    }

    ViewPager.OnPageChangeListener showPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Every dot is revisited, so the previously focused one gets the normal image back and
            // its scale animation cleared.
            for (int i = 0; i < listImg.size(); i++) {
                if (i == position) {
                    listImg.get(position).setImageResource(R.drawable.y_focused);
                    scaleView(listImg.get(position), 1f, scaleFactor, 1f, scaleFactor, duration);
                } else {
                    listImg.get(i).setImageResource(R.drawable.y_normal);
                    listImg.get(i).clearAnimation();//Clear the previous animation
                }
            }
            indexPostion = position;
            showArrows(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public int initLayout() {
        // Fullscreen is set on the window before the layout id is returned.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        doOnCreate();
        setHasToolbar(false);
        return R.layout.activity_ys_ac;
    }

    public void doOnCreate() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Both the left arrow and done end the guide through this method, so a subclass that overrides
     * it changes both.
     */
    public void doDoneEvent() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == arrowLeft) {//Left arrow closes the guide
            doDoneEvent();
        } else if (v == done) {// Click on the done button
            doDoneEvent();
        } else if (v == arrowRight) {// Click the next slide button
            // For example, from page 1 the index becomes 2 and the pager moves to page 2, after
            // which onPageSelected sets it to 2 again. The size check stops a move past the last
            // page, where the right arrow is hidden anyway.
            indexPostion++;
            if (indexPostion != fragmentList.size()) {
                viewPager.setCurrentItem(indexPostion);//Go to the next page
            }

        }
    }


    /**
     * Guide fragment pager adapter
     */
    public class ViewPagerThirdManagerAdapter extends FragmentPagerAdapter {

        public ViewPagerThirdManagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt fragments rather than creating new ones, so page content always
            // comes from buildPages.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
