/*
 * Edits one group member through ProfileAdapter's shared views and fields. updateProfileView
 * copies the member into those fields, filling both the metric and the imperial values, and
 * saveProfile copies them back, converting from whichever unit is shown, before the base class's
 * own save. setGroupMember must come before either call, since both read mMember directly.
 */
package com.ralneza.bodysensor;

import android.graphics.BitmapFactory;

import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Calendar;
import java.util.Date;

/**
 * ProfileGroupAdapter : a group member's profile adapter
 */

public class ProfileGroupAdapter extends ProfileAdapter {

    private GroupKind mGroupKind;
    private GroupMemberData mMember;

    /**
     * Edits one member of a group, which is read from the given GroupMemberData and written to
     * DBProgramData's group members.
     */
    public ProfileGroupAdapter(MXWActivity activity, DFProfile df) {
        super(activity, df);
    }

    /**
     * The kind of group the member belongs to.
     */
    public void setGroupKind(GroupKind kind) {
        mGroupKind = kind;
    }

    public void setGroupMember(GroupMemberData member) {
        mMember = member;
    }

    public GroupMemberData getGroupMemberData() {
        return mMember;
    }

    @Override
    public void updateProfileView() {
        UtilDBG.i("ProfileGroupAdapter > updateProfileView, kind " + mGroupKind);

        // photo & name
        mPhotoData = mMember.photo;
        // Cleared first, so a member without a photo does not keep the previous member's bitmap in
        // mBmpPhoto.
        mBmpPhoto = null;
        if (mPhotoData != null) {
            // BitmapFactory returns null for bytes it cannot decode, so the image view then gets
            // null.
            mBmpPhoto = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length);
            mImagePhoto.setImageBitmap(mBmpPhoto);
        }
        mEdtUserName.setText(mMember.name);

        // Birthday
        mBirthday = mMember.birthday;
        UtilCalendar cal = new UtilCalendar(mBirthday);
        // The birthday is unix seconds, turned into milliseconds through UtilCalendar for the date
        // text.
        mTextBirthday.setText(UtilLocale.dateToString(new Date(cal.getTimeInMillis()), UtilLocale.DateFmt.YMD));

        // Gender, 0 male as for the user
        mRGSex.check(mMember.gender == 0 ? R.id.rbtn_male : R.id.rbtn_female);

        // Height, stride, weight: stored metric, shown in the user's unit
        mHeightCM = UtilCVT.doubleToInt(mMember.height);
        // Both unit sets are filled here, so that the later isMetric branch and saveProfile always
        // have matching values for either unit.
        mHeightInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(mMember.height));
        mStrideCM = UtilCVT.doubleToInt(mMember.stride);
        mStrideInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(mMember.stride));
        mWeightKg = UtilCVT.doubleToInt(mMember.weight);
        mWeightLbs = UtilCVT.doubleToInt(UtilCVT.kgToLb(mMember.weight));
        if (isMetric()) {
            updateValueMetric();
        } else {
            updateValueImperial();
        }

        // Sleep and wake up time, minutes since midnight
        UtilCalendar calTemp = new UtilCalendar(new Date());
        mSleepTime = mMember.sleepLogBegin;
        // Today's date only carries the clock time. For example, 1380 minutes gives 23:00, and 450
        // gives 7:30.
        calTemp.set(Calendar.HOUR_OF_DAY, mSleepTime / 60);
        calTemp.set(Calendar.MINUTE, mSleepTime % 60);
        mTextSleepStart.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));
        mWakeTime = mMember.sleepLogEnd;
        calTemp.set(Calendar.HOUR_OF_DAY, mWakeTime / 60);
        calTemp.set(Calendar.MINUTE, mWakeTime % 60);
        mTextSleepWake.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));
    }

    @Override
    public void saveProfile() {
        mMember.name = getEditText(mEdtUserName, "");
        // This matches updateProfileView: 0 is male, and any other checked button stores 1.
        mMember.gender = (mRGSex.getCheckedRadioButtonId() == R.id.rbtn_male) ? 0 : 1;
        mMember.birthday = mBirthday;
        // stored metric, as the user's profile
        if (isMetric()) {
            mMember.height = mHeightCM;
            mMember.weight = mWeightKg;
            mMember.stride = mStrideCM;
        } else {
            // In imperial the shown values are converted back, so the member is always stored in
            // cm and kg.
            mMember.height = UtilCVT.inchToCm(mHeightInch);
            mMember.weight = UtilCVT.lbToKg(mWeightLbs);
            mMember.stride = UtilCVT.inchToCm(mStrideInch);
        }
        mMember.photo = mPhotoData;
        mMember.sleepLogBegin = mSleepTime;
        mMember.sleepLogEnd = mWakeTime;

        // The member is stored before the base class's save runs.
        mPD.saveGroupMember(mMember);

        super.saveProfile();
    }
}
