/*
 * Shows a paged tutorial inside a dialog. A ViewPager is fed by an inner adapter with eight pages,
 * each a FragmentTutorial built for its index, and a dot indicator follows the selected page.
 * onCreateView wires the pager and the indicator together. The base dialog's data hooks are left
 * empty because nothing is read or saved.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.util.UtilDBG;

public class DFTutorial extends DFBase {

    /**
     * Created in onCreateView, where its dot count is taken from the adapter so the two stay in
     * step.
     */
    private ViewDotProgress mDotProgress;

    @Override
    DLGID getDialogId() {
        return DLGID.TUTORIAL;
    }

    @Override
    void updateView() {

    }

    @Override
    void readData() {

    }

    @Override
    void saveData() {

    }

    @Override
    int getDialogTheme() {
        return R.style.MXWThemeDF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        View v = inflater.inflate(R.layout.df_tutorial, container);
        mDotProgress = (ViewDotProgress)v.findViewById(R.id.crDotProgress);

        // Uses the child fragment manager because the pages are fragments nested inside this
        // dialog fragment.
        MyPagerAdapter pageAdapter = new MyPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = (ViewPager)v.findViewById(R.id.crViewPager);
        viewPager.setAdapter(pageAdapter);

        // The size is set before the first progress call; with eight pages the dots cover
        // positions 0 to 7.
        mDotProgress.setSize(pageAdapter.getCount());
        mDotProgress.setProgress(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a settled page selection moves the indicator; scroll offsets in between are
                // ignored.
                mDotProgress.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupButtons(v);
        return v;
    }

    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Changing this changes both the number of pages and the number of dots.
         */
        private static final int NUM_TUTORIAL_VIEWS = 8;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return FragmentTutorial.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_TUTORIAL_VIEWS;
        }
    }
}
