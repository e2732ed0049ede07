/*
 * Edits the personal profile stored in DBProgramData. updateProfileView copies the stored photo,
 * name, birthday, gender, height, stride, weight and sleep window into the base class's fields and
 * views. It fills both unit twins from the same stored metric value and shows the current unit.
 * saveProfile converts back to metric, stores a ProfileData and advances a first-run container if
 * that is the parent, then lets the base class notify its listener.
 */
package com.ralneza.bodysensor;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ralneza.bodysensor.data.ProfileData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Calendar;
import java.util.Date;

/**
 * ProfileUserAdapter : Personal Profile adapter
 */

public class ProfileUserAdapter extends ProfileAdapter {
    public ProfileUserAdapter(MXWActivity activity, DFProfile df) {
        super(activity, df);
    }

    @Override
    public void updateProfileView() {
        UtilDBG.i("[ALEX] ProfileUserAdapter > updateProfileView");

        // photo & name
        mPhotoData = mPD.getPersonPhotoData();
        mBmpPhoto = null;
        if (mPhotoData != null) {
            mBmpPhoto = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length);
            mImagePhoto.setImageBitmap(mBmpPhoto);
        }
        mEdtUserName.setText(mPD.getPersonName());

        // Birthday
        mBirthday = mPD.getPersonBirthday();
        UtilCalendar cal = new UtilCalendar(mBirthday);
        Date date = new Date(cal.getTimeInMillis());
        mTextBirthday.setText(UtilLocale.dateToString(date, UtilLocale.DateFmt.YMD));

        // Gender
        int gender = mPD.getPersonGender();
        // Stored gender 0 selects male and any other value female; saveProfile maps male back to 0
        // and everything else to 1.
        mRGSex.check(gender == 0 ? R.id.rbtn_male : R.id.rbtn_female);

        // Height
        double value = mPD.getPersonHeight();
        // Height, stride and weight are stored in metric, so both twins come from the one stored
        // value.
        mHeightCM = UtilCVT.doubleToInt(value);
        mHeightInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(value));

        // Stride
        value = mPD.getPersonStride();
        mStrideCM = UtilCVT.doubleToInt(value);
        mStrideInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(value));

        // Weight
        value = mPD.getPersonWeight();
        mWeightKg = UtilCVT.doubleToInt(value);
        mWeightLbs = UtilCVT.doubleToInt(UtilCVT.kgToLb(value));

        // Only the active unit's values are written to the text views.
        if(isMetric()) {
            updateValueMetric();
        } else {
            updateValueImperial();
        }

        // Sleep Time
        UtilCalendar calTemp = new UtilCalendar(new Date());
        // Stored minutes since midnight are split back into hour and minute, e.g. 1410 gives 23
        // and 30.
        mSleepTime = mPD.getPersonSMBegin();
        calTemp.set(Calendar.HOUR_OF_DAY, mSleepTime / 60);
        calTemp.set(Calendar.MINUTE, mSleepTime % 60);
        mTextSleepStart.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));

        // Wake up Time
        mWakeTime = mPD.getPersonSMEnd();
        calTemp.set(Calendar.HOUR_OF_DAY, mWakeTime / 60);
        calTemp.set(Calendar.MINUTE, mWakeTime % 60);
        mTextSleepWake.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));
    }

    @Override
    public void saveProfile() {

        // get name
        String username = getEditText(mEdtUserName, "");

        // get gender
        int sex = (mRGSex.getCheckedRadioButtonId() == R.id.rbtn_male) ? 0 : 1;

        // get height / stride (metric)
        double height;
        double weight;
        double stride;

        // Storage is always metric; imperial input is converted from the inch and pound twins
        // rather than taken from the cm and kg fields.
        if (isMetric()){
            height = mHeightCM;
            weight = mWeightKg;
            stride = mStrideCM;
        } else {
            height = UtilCVT.inchToCm(mHeightInch);
            weight = UtilCVT.lbToKg(mWeightLbs);
            stride = UtilCVT.inchToCm(mStrideInch);
        }

        // set new profile data
        ProfileData profile = new ProfileData();

        profile.name = username;
        profile.gender = sex;
        profile.birthday = mBirthday;
        profile.height = height;
        profile.weight = weight;
        profile.stride = stride;
        profile.photo = mPhotoData;
        profile.sleepLogBegin = mSleepTime;
        profile.sleepLogEnd = mWakeTime;

        // Data is saved before the first-run step advances and before the base class notifies its
        // listener.
        mPD.saveUserProfile(profile);

        // Moving to the next setup step happens only when the parent fragment is the first-run
        // container.
        if (mFragment instanceof FContainerFirst) {
            ((FContainerFirst)mFragment).nextStep();
        }

        super.saveProfile();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
