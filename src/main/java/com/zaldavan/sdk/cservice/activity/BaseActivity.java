/*
 * Common window setup for the SDK's screens. onCreate makes the window fullscreen with no title,
 * requests a hidden, sticky-immersive navigation bar, turns off autofill on Android 8 and later,
 * and creates the SpHelper, all before super.onCreate. It records whether the screen started in
 * landscape and combines that with GlobalData's screen type to pin the orientation in
 * onConfigurationChanged. The error helpers post toasts to the UI thread.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldavan.sdk.cservice.base.CSSErrors;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.SpHelper;
import com.zaldavan.sdk.cservice.base.utils.ToastUtil;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.utils.CutoutUtil;
import com.zaldavan.sdk.cservice.utils.StatusNavUtils;

public class BaseActivity extends AppCompatActivity {

    private int screenType;
    public boolean isLand = false;
    public SpHelper spHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, which is why this setup runs
        // ahead of super.onCreate and before subclasses call setContentView.
        fullScreen();
        hideNavigationBar(true);
        closeAutoFillonAndroid8();
        checkSpHelper();

        // isLand reflects only the orientation at creation; later rotations do not update it.
        screenType = GlobalData.getScreenType();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            isLand = true;

        StatusNavUtils.setStatusNavBar(this, screenType);
        // The notch area is used only on a notched screen that is in landscape.
        if (CutoutUtil.hasNotchScreen(this) && isLand)
            CutoutUtil.useNotch(this, screenType);

        super.onCreate(savedInstanceState);
    }


    private void hideNavigationBar(boolean isHide) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Hide-navigation combined with immersive-sticky lets the bar reappear briefly on a swipe
        // and then hide again.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(lp);
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams
                        .FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void closeAutoFillonAndroid8() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView()
                    .setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Android calls this only for changes the activity declares it handles. A screen that
        // started in landscape and turns portrait is pinned back to the landscape side that
        // matches screenType, and other screen types are left free. A screen that started in
        // portrait is pinned to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isLand) {
            if (screenType == Constants.SCREEN_TYPE_LAND) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenType == Constants.SCREEN_TYPE_REVERSE_LAND) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLand) {
            // 横屏显示竖屏内容时
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void checkSpHelper(){
        // Created at most once per activity; later calls keep the existing helper.
        if (spHelper == null){
            spHelper = new SpHelper(this, Constants.SP_NAME);
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showError(final int errCode) {
        // Posting to the UI thread lets worker threads call this; the toast uses the application
        // context rather than this activity.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastTip(BaseActivity.this.getApplicationContext(), CSSErrors.getErrorMessage(errCode), false);
            }
        });
    }

    protected void showError(final String errMessage) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastTip(BaseActivity.this.getApplicationContext(), errMessage, false);
            }
        });
    }

}
