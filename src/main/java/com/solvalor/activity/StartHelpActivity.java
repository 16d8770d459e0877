/*
 * Shows a two-page swipeable help screen, then goes to MainActivity, or just closes when the
 * is_aboutus extra is true. onCreate reads the screen size and builds the pages in initPages. Any
 * exception or OutOfMemoryError while building skips straight to goToMainAndFinish. The pager
 * writes the scrolled page into currentPage. Its touch listener feeds events to a GestureDetector
 * whose onFling, on the last page only, treats a strong leftward swipe as finishing the guide. The
 * second page's button and back handling reach the same exit paths.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StartHelpActivity extends android.app.Activity implements
        OnGestureListener {

    /**
     * Holds the drawable ids for one help page, consumed by initPages.
     */
    class HelpPage {
        public int imageRes;
        public int pointRes;

        public HelpPage(int imageRes, int pointRes) {
            super();
            this.imageRes = imageRes;
            this.pointRes = pointRes;
        }

    }

    /**
     * Filled from display metrics in onCreate before initPages runs; page layout and the fling
     * threshold in onFling both depend on these values.
     */
    public int screenWidth;
    public int screenHeight;

    private ViewPager viewPager;
    /**
     * Page views built once in initPages and shared with the adapter, which adds and removes these
     * same instances rather than creating new ones.
     */
    private List<View> pages = new ArrayList<View>();

    private GestureDetector gestureDetector;
    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;

    private boolean fromAboutUs = false;
    /**
     * Updated from onPageScrolled, so it follows the leftmost visible page during a drag, not only
     * settled selections.
     */
    private int currentPage = 0;

    /*
     * (non-Javadoc)
     * 
     * @see com.solvalor.activity.BaseActivity#isBackEnabled()
     */
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When true, exits only finish instead of launching MainActivity, and back on the first
        // page uses the default handling.
        fromAboutUs = getIntent().getBooleanExtra("is_aboutus", false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // This activity is the listener; its callbacks run only for events the pager's touch
        // listener passes in.
        gestureDetector = new GestureDetector(this);
        // Any failure while building pages, including running out of memory decoding images,
        // abandons the guide and moves on as if it had been completed.
        try {
            initPages();
        } catch (NullPointerException e) {
            e.printStackTrace();
            goToMainAndFinish();
        } catch (ClassCastException e) {
            e.printStackTrace();
            goToMainAndFinish();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            goToMainAndFinish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            goToMainAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
            goToMainAndFinish();
        }
    }

    /**
     * 跳转到首页并结束当前页
     */
    private void goToMainAndFinish()
    {
        /*
        * 如果没有从关于我们界面进来，则直接跳到首页
        */
        if (!fromAboutUs) {
            // Only a fresh-start visit launches the main screen; from about-us, finishing alone
            // returns to the screen beneath.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void initPages() {
        List<HelpPage> helpPages = new ArrayList<HelpPage>();
        helpPages.add(new HelpPage(R.drawable.help_01, R.drawable.point_01));
        helpPages.add(new HelpPage(R.drawable.help_02, R.drawable.point_02));
        // 5 dp in pixels, used as a unit: the button is 8 units tall and sits 6 units above the
        // bottom, e.g. 10 px per unit gives 80 px and 60 px.
        int bottomPadding = UiUtils.dpToPx(this, 5.0F);
        RelativeLayout helperpage = null;
        for (int i = 0; i < helpPages.size(); i++) {
            helperpage = new RelativeLayout(this);
                
            ImageView helpImage = new ImageView(this);
            TextView pushButton = new TextView(this);
                
            int disHeight = (int) (screenWidth * 960f / 640f);
            if (disHeight > screenHeight) {
                disHeight = screenHeight;
            }
            LayoutParams lp0 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            helpImage.setScaleType(ScaleType.CENTER_CROP);
            helpImage.setClickable(true);
            helpImage.setImageResource(helpPages.get(i).imageRes);
            // Ids are offset by page index (11000, 11001) so views on different pages stay
            // distinct.
            helpImage.setId(11000 + i);
            helperpage.addView(helpImage, lp0);
                
            // Only the second and last page gets the button, sized to 60% of the screen width,
            // e.g. 432 px on a 720 px screen.
            if (i == 1) { // 把状态控件放到第二页
                LayoutParams lp1 = new LayoutParams(
                        (int)(0.6*screenWidth), bottomPadding * 8);
                lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp1.bottomMargin = bottomPadding * 6;
                pushButton.setTextColor(0xffff6767);
                pushButton.setTextSize(18);
                pushButton.setBackgroundResource(R.drawable.home_all_recipe_btn);
                pushButton.setGravity(Gravity.CENTER);
                pushButton.setText("立即体验");
                pushButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same exit rule as goToMainAndFinish, written inline.
                        if (!fromAboutUs) {
                            startActivity(new Intent(StartHelpActivity.this,
                                    MainActivity.class));
                        }
                        finish();
                    }
                });
                pushButton.setId(14000 + i);
                helperpage.addView(pushButton, lp1);
            }
            helperpage.setBackgroundColor(Color.WHITE);

            pages.add(helperpage);
        }

        viewPager = new ViewPager(this);
        // The pager itself is the whole content view; pages fill it through HelpPagerAdapter.
        setContentView(viewPager);
        viewPager.setAdapter(new HelpPagerAdapter());
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onPageScrolled(int page, float arg1, int arg2) {
                // Fires repeatedly while dragging; onFling compares this value with the last
                // index.
                currentPage = page;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A fling handled by the detector makes this return true and consume the event;
                // otherwise false lets the pager scroll normally.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    private void handleBackExit() {
        /* 退出程序 */
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();

        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null) {
            // Back steps to the previous page first; only on page 0 does it leave or start the
            // double-press exit.
            if (viewPager.getCurrentItem() == 0) {
                if (fromAboutUs) {
                    super.onBackPressed();
                    return;
                }
                handleBackExit();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        } else {
            super.onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solvalor.activity.BaseActivity#onBackAction()
     */
    public void onBackAction() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.
     * MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
     * , android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            // to avoid the pages.get(...) out of bound exception
            if (pages.isEmpty()) {
                return false;
            }
            // Flings are ignored on every page but the last, where the pager has nowhere further
            // to go left.
            if (currentPage != (pages.size() - 1)) {
                return false;
            }

            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            float offsetX = x1 - x2;

            // A finishing swipe must move left by more than a fifth of the screen width, exceed 50
            // px/s horizontally, and be at least as horizontal as vertical; e.g. on a 1080 px
            // screen, x from 900 to 600 (300 > 216) with 40 px vertical drift qualifies.
            if (Math.abs(offsetX) > screenWidth / 5
                    && Math.abs(velocityX) > 50
                    && Math.abs(offsetX) >= Math.abs(y1 - y2) && x1 > x2) {
                goToMainAndFinish();
                return true;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            goToMainAndFinish();
        } catch (Exception e){
            e.printStackTrace();
            goToMainAndFinish();
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.GestureDetector.OnGestureListener#onLongPress(android.view.
     * MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent
     * , android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.GestureDetector.OnGestureListener#onShowPress(android.view.
     * MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view
     * .MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    class HelpPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from the shared list, so both pages are available once initPages has
            // run.
            return pages.size();
        }

        /**
         * Removes the stored view for that position; the view stays in pages and is re-added when
         * the pager needs it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            // Returns the view itself as the page key, which isViewFromObject matches by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void onClick(View v) {
    }

}
