/*
 * Backs a profile-editing form. initProfileView binds the form views and a ProfilePickerPanel, and
 * onClick opens pickers, the photo dialog or the keyboard. The picker, photo and crop callbacks
 * write their results into shared protected fields (birthday, height, stride, weight, sleep and
 * wake minutes, PNG photo bytes) and refresh the matching text. Each measurement is kept in both
 * metric and imperial form, so either unit can be shown or saved. Subclasses fill the fields in
 * updateProfileView and persist them in saveProfile, whose base version only notifies the update
 * listener. release undoes the constructor's registrations and must run after initProfileView.
 */
package com.ralneza.bodysensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFEditPhoto;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.listener.OnBackPressedListener;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ralneza.bodysensor.ui.ProfilePickerPanel;
import com.ralneza.bodysensor.ui.ViewLinearLayout;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public abstract class ProfileAdapter implements View.OnClickListener,
        ProfilePickerPanel.OnProfileChangedListener,
        DFEditPhoto.OnEditPhotoListener,
        OnCropImageCallback,
        OnBackPressedListener{

    protected EditText mEdtUserName;

    protected MXWActivity mActivity;
    protected DFProfile mDFProfile;

    // data
    protected DBProgramData mPD;
    protected SharedPrefWrapper mSharedPref;

    // profile value
    private UnitType mUnit = UnitType.METRIC; //  user's unit type

    // profile data
    protected byte[] mPhotoData; //  Photo's data (png)
    /**
     * Seconds-based unix time produced by UtilCalendar.getUnixTime in onBirthdayDone, or loaded by
     * a subclass.
     */
    protected long mBirthday; //  Birthday (unix time)

    /**
     * The cm and inch twins are always written together by the picker callbacks; mHeightInch is
     * total inches, e.g. 70 means 5 ft 10 in.
     */
    protected int mHeightCM; // (metric unit)
    protected int mHeightInch; // (imperial unit)

    /**
     * Same twin rule as height: total inches for the imperial value, whole centimetres for the
     * metric one.
     */
    protected int mStrideCM;    // Stride (metric unit)
    protected int mStrideInch;  // Stride (imperial unit)

    protected int mWeightKg;
    protected int mWeightLbs;

    /**
     * Both times are minutes since midnight, e.g. 23:30 is stored as 23 * 60 + 30 = 1410.
     */
    protected int mSleepTime;
    protected int mWakeTime;

    // picker
    private ProfilePickerPanel mProfilePicker;

    // input manager
    private InputMethodManager mInputManager;

    // UI
    protected ViewLinearLayout mProfileLayout;

    protected RadioGroup mRGSex;
    protected TextView mTextBirthday;
    protected TextView mTextHeight;
    protected TextView mTextWeight;
    protected TextView mTextStride;
    protected TextView mTextSleepStart;
    protected TextView mTextSleepWake;
    protected ImageView mImagePhoto;

    protected Bitmap mBmpPhoto;

    // listener
    private OnProfileUpdateListener mListener;

    // parent fragment
    protected Fragment mFragment;

    /**
     * interface listener
     */
    public interface OnProfileUpdateListener {
        void onProfileUpdate();
    }

    /**
     * Registers for back presses and crop results right away, so release must be called to
     * unregister when the form goes away.
     */
    public ProfileAdapter(MXWActivity activity, DFProfile df) {
        mActivity = activity;
        mActivity.addOnBackPressedListener(this);
        mActivity.setOnCropImageListener(this);
        mDFProfile = df;
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        mUnit = mSharedPref.getProfileUnit();
        mInputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Save profile
     */
    public void saveProfile() {
        // The base version only notifies the listener; overrides persist their data first and then
        // call this.
        if (mListener != null)
            mListener.onProfileUpdate();
    }

    /**
     * Set on parent listener
     * @param listener, Parent Listener
     */
    public void setOnGroupProfileListener(OnProfileUpdateListener listener) {

        mListener = listener;
    }

    /**
     * Set parent fragment
     * @param fragment, parent
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * get EditText's text
     * @param edt, EditText
     * @param strDefault, default string
     * @return, text
     */
    protected String getEditText(EditText edt, String strDefault) {
        String str = edt.getText().toString();
        // Only a zero-length text falls back to the default; whitespace-only text is returned
        // unchanged.
        str = str.length() > 0 ? str : strDefault;
        return str;
    }

    /**
     * Release resource
     */
    public void release() {
        // Frees the bitmap and clears every listener registered in the constructor and
        // initProfileView.
        recyclePhoto();
        mActivity.removeOnBackPressedListener(this);
        mActivity.setOnCropImageListener(null);
        // mProfilePicker is only created in initProfileView, so that must have run before release.
        mProfilePicker.setListener(null);
    }

    /**
     * recycle photo image
     */
    public void recyclePhoto() {
        // Nulling after recycle means a second call does nothing.
        if (mBmpPhoto != null) {
            mBmpPhoto.recycle();
            mBmpPhoto = null;
        }
    }

    /**
     * Check unit type
     * @return, metric type is true
     */
    protected boolean isMetric() {

        return mUnit == UnitType.METRIC;
    }

    /**
     * Update photo image
     */
    private void updateProfilePhoto(Bitmap bitmap) {
        // A null bitmap is ignored and the current photo and bytes are kept.
        if (bitmap != null) {
            // The previous bitmap is recycled before the view switches to the new one.
            recyclePhoto();
            mBmpPhoto = bitmap;
            mImagePhoto.setImageBitmap(mBmpPhoto);
            // Convert Png
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; these bytes are what
            // subclasses save as the photo.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            mPhotoData = baos.toByteArray();
        }
    }

    /**
     * Remove profile image
     */
    private void removeProfilePhoto() {
        recyclePhoto();
        // Null photo bytes mean no photo is saved; the view falls back to the default drawable.
        mPhotoData = null;
        mImagePhoto.setImageResource(R.drawable.profile_photo);
    }

    /**
     * check user's profile valid
     */
    public boolean checkProfileDate() {
        boolean bValid = true;

        // The name is the only field checked; an empty name shows a toast and the method returns
        // false.
        if (getEditText(mEdtUserName, "").equals("")) {
            bValid = false;
            WarningUtil.showToastLong(mActivity, R.string.warning_username_empty);
        }
        return bValid;
    }

    /**
     * Init Profile views
     */

    public void initProfileView(View root) {

        // picker
        mProfilePicker = new ProfilePickerPanel(root);
        // Date, height, weight, stride and time selections come back through the
        // OnProfileChangedListener callbacks below.
        mProfilePicker.setListener(this);

        // init views
        mProfileLayout = (ViewLinearLayout) root.findViewById(R.id.profile_layout);
        mProfileLayout.setHideInputNonEditing(true, mDFProfile);
        mEdtUserName = (EditText) root.findViewById(R.id.edit_username);
        // Whole rows are clickable, and onClick dispatches on the row's view id.
        root.findViewById(R.id.view_username).setOnClickListener(this);
        mTextBirthday = (TextView) root.findViewById(R.id.text_birthday);
        root.findViewById(R.id.view_birthday).setOnClickListener(this);
        mRGSex = (RadioGroup) root.findViewById(R.id.radio_sex);
        View viewGender = root.findViewById(R.id.view_sex);
        viewGender.setOnClickListener(this);
        mTextHeight = (TextView) root.findViewById(R.id.text_height);
        root.findViewById(R.id.view_height).setOnClickListener(this);
        mTextWeight = (TextView) root.findViewById(R.id.text_weight);
        root.findViewById(R.id.view_weight).setOnClickListener(this);
        mTextStride = (TextView) root.findViewById(R.id.text_stride);
        root.findViewById(R.id.view_stride).setOnClickListener(this);
        mTextSleepStart = (TextView) root.findViewById(R.id.text_sleep_start_time);
        root.findViewById(R.id.view_sleep_start_time).setOnClickListener(this);
        mTextSleepWake = (TextView) root.findViewById(R.id.text_sleep_wake_time);
        root.findViewById(R.id.view_sleep_wake_time).setOnClickListener(this);

        mImagePhoto = (ImageView)root.findViewById(R.id.image_profile_photo);
        mImagePhoto.setOnClickListener(this);
    }

    /**
     * return Imperial string
     * @param ft , feet
     * @param in , inch
     */
    private String getImperialString(int ft, int in) {
        String imperial = "";
        // Output is built only when inches are 0 to 11 and feet are non-negative; otherwise the
        // empty string is returned. For example, (5, 10) gives 5, the feet suffix, a space, 10 and
        // the inch suffix.
        if (ft >= 0 && in >= 0 && in < 12) {
            imperial += Integer.toString(ft)
                    + mActivity.getResources().getString(R.string.str_ft_simple)
                    + mActivity.getResources().getString(R.string.space)
                    + Integer.toString(in)
                    + mActivity.getResources().getString(R.string.str_in_simple);
        }
        return imperial;
    }

    /**
     * Update height , stride , weight value (Metric)
     */
    public void updateValueMetric() {
        // height
        String str = String.valueOf(mHeightCM) + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextHeight.setText(str);

        // stride
        str = String.valueOf(mStrideCM) + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextStride.setText(str);

        // weight

        str = String.valueOf(mWeightKg) + " " + mActivity.getResources().getString(R.string.cpKg);
        mTextWeight.setText(str);
    }

    /**
     * Update height , stride , weight value (Imperial)
     */
    public void updateValueImperial() {

        // height
        String str = getImperialString(mHeightInch / 12, mHeightInch % 12);
        mTextHeight.setText(str);

        // stride
        str = getImperialString(mStrideInch / 12, mStrideInch % 12);
        mTextStride.setText(str);

        str = String.valueOf(mWeightLbs) + " " + mActivity.getResources().getString(R.string.cpLbs);
        mTextWeight.setText(str);
    }

    /**
     * Update Profile data
     */
    public abstract void updateProfileView();

    @Override
    public void onClick(View v) {
        // Clicks that MXWApp.isClickFast reports as too quick are dropped.
        if (MXWApp.isClickFast(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.image_profile_photo:
                DFEditPhoto dfEditPhoto = new DFEditPhoto();
                dfEditPhoto.setOnEditPhotoListener(this);
                dfEditPhoto.showHelper(mActivity);
                break;
            case R.id.view_username:

                mEdtUserName.requestFocus();
                mInputManager.showSoftInput(mEdtUserName, 0);
                break;
            case R.id.view_birthday:
                mProfilePicker.showBirthdayPicker(mBirthday);
                break;
            case R.id.view_sex:
                // Flips the selection: female becomes male, and anything else, including no
                // selection, becomes female.
                mRGSex.check(
                        mRGSex.getCheckedRadioButtonId() == R.id.rbtn_female ?
                                R.id.rbtn_male : R.id.rbtn_female
                );
                break;
            case R.id.view_height:
                // The height picker is not gated by isClickable, unlike weight and stride.
                mProfilePicker.showHeightPicker(
                        mHeightCM, isMetric()
                );
                break;
            case R.id.view_weight:
                // Weight and stride pickers open only when isClickable allows it.
                if (isClickable()) {
                    mProfilePicker.showWeightPicker(
                            mWeightKg, isMetric()
                    );
                }
                break;
            case R.id.view_stride:
                if (isClickable()) {
                    mProfilePicker.showStridePicker(
                            mStrideCM, isMetric()
                    );
                }
                break;
            case R.id.view_sleep_start_time:
                mProfilePicker.showSleepTimePicker(mSleepTime, false);
                break;
            case R.id.view_sleep_wake_time:
                mProfilePicker.showSleepTimePicker(mWakeTime, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBirthdayDone(int year, int monthOfYear, int dayOfMonth) {

        // Midnight of the chosen date; the same calendar supplies both the displayed text and the
        // stored unix time.
        UtilCalendar cal = new UtilCalendar(year, monthOfYear, dayOfMonth, 0, 0, 0);
        mTextBirthday.setText(UtilLocale.calToString(cal, UtilLocale.DateFmt.YMD));
        mBirthday = cal.getUnixTime();
    }

    @Override
    public void onHeightDone(int cm) {
        mHeightCM = cm;
        // The inch twin is derived at once so a unit switch or an imperial save sees the new
        // value.
        mHeightInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(cm));
        String str = cm + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextHeight.setText(str);
    }

    @Override
    public void onHeightDone(int ft, int inch) {
        // Feet and inches collapse to total inches, e.g. 5 ft 10 in gives 70; the cm value is
        // truncated toward zero by the int cast.
        mHeightInch = ft * 12 + inch;
        mHeightCM = (int)UtilCVT.inchToCm(mHeightInch);
        mTextHeight.setText(getImperialString(ft, inch));
    }

    @Override
    public void onStrideDone(int cm) {
        mStrideCM = cm;
        mStrideInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(cm));
        String str = cm + " " + mActivity.getResources().getString(R.string.cpCm);
        mTextStride.setText(str);
    }

    @Override
    public void onStrideDone(int ft, int inch) {
        mStrideInch = ft * 12 + inch;
        mStrideCM = (int)UtilCVT.inchToCm(mStrideInch);
        mTextStride.setText(getImperialString(ft, inch));
    }

    @Override
    public void onWeightKgDone(int kg) {
        // weight
        mWeightKg = kg;
        // The pound twin is kept in step with the chosen kilograms.
        mWeightLbs = UtilCVT.doubleToInt(UtilCVT.kgToLb(kg));
        String str = String.valueOf(kg) + " " + mActivity.getResources().getString(R.string.cpKg);
        mTextWeight.setText(str);
    }

    @Override
    public void onWeightLbsDone(int lbs) {
        // weight
        mWeightLbs = lbs;
        // The int cast truncates, while the kg-to-lb direction goes through UtilCVT.doubleToInt.
        mWeightKg = (int)UtilCVT.lbToKg(lbs);
        String str = String.valueOf(lbs) + " " + mActivity.getResources().getString(R.string.cpLbs);
        mTextWeight.setText(str);
    }

    @Override
    public void onSleepStartDone(int hourOfDay, int minute) {
        // Stored as minutes since midnight; today's date is used only so the calendar can format
        // the time of day.
        mSleepTime = hourOfDay * 60 + minute;
        UtilCalendar calTemp = new UtilCalendar(new Date());
        calTemp.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calTemp.set(Calendar.MINUTE, minute);
        mTextSleepStart.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));
        UtilDBG.e("[ALEX] mSleepTime = " + mSleepTime);
    }

    @Override
    public void onSleepWakeDone(int hourOfDay, int minute) {
        // Same minutes-since-midnight encoding as the sleep start, e.g. 7:15 becomes 435.
        mWakeTime = hourOfDay * 60 + minute;
        UtilCalendar calTemp = new UtilCalendar(new Date());
        calTemp.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calTemp.set(Calendar.MINUTE, minute);
        mTextSleepWake.setText(UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa));
        UtilDBG.e("[ALEX] mWakeTime = " + mWakeTime);
    }

    @Override
    public void onFacebookPhotoGot(Bitmap bitmap) {
        updateProfilePhoto(bitmap);
    }

    @Override
    public void onRemovePhoto() {
        removeProfilePhoto();
    }

    @Override
    public void onCropImageGot(Bitmap bitmap) {
        updateProfilePhoto(bitmap);
    }

    @Override
    public boolean onBackPressed() {

        // Returning true tells the activity the back press was consumed.
        boolean isInterception = false; // do not interception backPressed event (default)

        UtilDBG.d("[ALEX] onBackPressed , mProfilePicker.isVisible() = " + mProfilePicker.isVisible());

        // close profile picker
        if (mProfilePicker.isVisible()) {
            // An open picker is closed instead of letting back leave the screen; with the picker
            // hidden the event passes on.
            mProfilePicker.hide();
            isInterception = true;
        }

        return isInterception;
    }

    private void showDlgDeviceNotConnected() {
        WarningUtil.showDFMessageOK(mActivity, 0, R.string.dlg_device_disconnectd_content);
    }

    private boolean isClickable() {
        // The result starts from whether MXWApp reports the device ready.
        boolean ret = MXWApp.isDeviceReady();

        // Check device is connected , when change from user's profile
        if (mSharedPref.isAppFirstStart() == true) {
            ret = true; // first app start is OK
        } else if(this instanceof ProfileUserAdapter && ret == false) {
            showDlgDeviceNotConnected();
        }

        return ret;
    }
}
