/*
 * Base for right-side dialogs that walk through the pages of a ViewPager. previousStep and
 * nextStep move one page at a time, closing the dialog before the first page and calling finish
 * after the last. Subclasses fill mFPages and set mViewPager before any step is taken, and may
 * override onBackPressed to consume the back key.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.ralneza.bodysensor.StepInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class DFStepped extends DFBaseFromRight implements StepInterface
{
    protected ViewPager mViewPager;
    protected List<Fragment> mFPages = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The key listener is attached here because the view exists by now, and making it
        // focusable in touch mode lets it receive the back key.
        View view = getView();
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean bReturn = false;
                // Checking for ACTION_DOWN means one press calls onBackPressed once, not again on
                // key up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    bReturn = onBackPressed();

                return bReturn;
            }
        });
    }

    protected boolean onBackPressed() { return false; }

    @Override
    public void previousStep()
    {
        int nTarget = mViewPager.getCurrentItem() - 1;
        if(nTarget >= 0)
            mViewPager.setCurrentItem(nTarget);
        else
            dismiss();
    }

    @Override
    public void nextStep()
    {
        // With three pages and page 2 showing, the target is 3, which is not below the size, so
        // finish runs.
        int nTarget = mViewPager.getCurrentItem() + 1;
        if(nTarget < mFPages.size())
            mViewPager.setCurrentItem(nTarget);
        else
            finish();
    }

    @Override
    public void finish()
    {
        dismiss();
    }

}
