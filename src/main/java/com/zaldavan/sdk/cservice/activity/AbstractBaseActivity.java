/*
 * Base screen for the customer-service pages that owns a shared title bar. onCreate fixes the
 * order subclasses plug into: initExtraData reads incoming parameters, getLayoutId supplies the
 * layout, initView tints the title bar from GlobalData, then initData runs. Each showTitle helper
 * toggles one part of that bar by its view id, so the layout from getLayoutId must contain those
 * ids or the lookups return null. showTitleService can also build a two-item popup whose tapped
 * position is handed back through TitlePopListWindowListener.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.PopupListAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.data.PopWindowEntity;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseActivity extends BaseActivity {

    /**
     * Popup for the service button, built only by initListPopupIfNeed and rebuilt on each
     * showTitleService call that has a listener, so clicks use the latest listener.
     */
    private QMUIListPopup mListPopup;

    /**
     * 从上一个页面里获取必要的参数
     */
    protected abstract void initExtraData();

    public abstract void initData();

    public abstract int getLayoutId();

    /**
     * A subclass that overrides this without calling super loses the title bar tint.
     */
    public void initView() {
        changeTitleColor(GlobalData.getUiColor());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before setContentView, and initView runs after it because it looks up
        // views in the inflated layout; initData comes last so it can rely on both.
        super.onCreate(savedInstanceState);
        initExtraData();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /**
     * 是否显示标题栏的返回标签
     */
    public void showTitleBack(boolean show) {
        RelativeLayout relativeLayout = findViewById(R.id.css_title_back);
        relativeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Tapping the back area closes this activity, just as the close area does.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void changeTitleColor(int color) {
        RelativeLayout relativeLayout = findViewById(R.id.css_title_rl);
        relativeLayout.setBackgroundColor(color);
        relativeLayout.invalidate();
    }

    /**
     * 是否显示标题栏的关闭
     */
    protected void showTitleClose(boolean show) {
        RelativeLayout relativeLayout = findViewById(R.id.css_title_close);
        relativeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示标题栏的文字
     */
    protected void showTitleName(boolean show, String name) {
        RelativeLayout titleRl = findViewById(R.id.rl_titile_text);
        titleRl.setVisibility(show ? View.VISIBLE : View.GONE);
        // When hidden, the old text is left in place.
        if (!show) {
            return;
        }
        TextView nameTv = findViewById(R.id.css_title_tv);
        nameTv.setText(name);
    }

    protected void showTitleName(boolean show, String name, @ColorInt int color) {
        RelativeLayout titleRl = findViewById(R.id.rl_titile_text);
        titleRl.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        TextView nameTv = findViewById(R.id.css_title_tv);
        nameTv.setText(name);
        nameTv.setTextColor(color);
    }

    protected void showTitleLargeSearch(boolean show) {
        LinearLayout largeSearchRL = findViewById(R.id.rl_title_largesearch);
        largeSearchRL.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected View showTitleShortSearch(boolean show) {
        LinearLayout shortSearchRL = findViewById(R.id.rl_title_shortsearch);
        shortSearchRL.setVisibility(show ? View.VISIBLE : View.GONE);
        return shortSearchRL;
    }

    protected void showTitleTab(boolean show, List<String> labels, TabLayout.BaseOnTabSelectedListener baseOnTabSelectedListener) {
        RelativeLayout rl = findViewById(R.id.rl_titile_tab);
        rl.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        TabLayout tabLayout = findViewById(R.id.css_title_tab_layout);
        // Tabs and the listener are added, not replaced: a second call appends every label again
        // and registers another listener.
        for (String label : labels) {
            tabLayout.addTab(tabLayout.newTab().setText(label));
        }
        tabLayout.addOnTabSelectedListener(baseOnTabSelectedListener);
    }

    /**
     * Starts cls with no extras; the result comes back through onActivityResult tagged with
     * requestCode.
     */
    protected void goActvityForResult(Context context, Class cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * show toggles the whole service button. showReply toggles the reply badge and marks the history
     * entry as unread. Without a listener no popup is built and no click handler is set.
     */
    protected void showTitleService(boolean show, boolean showReply, TitlePopListWindowListener listener) {
        RelativeLayout titleRl = findViewById(R.id.css_title_service);
        titleRl.setVisibility(show ? View.VISIBLE : View.GONE);
        ImageView replyIv = findViewById(R.id.css_title_service_reply);
        if (showReply) replyIv.setVisibility(View.VISIBLE);
        else replyIv.setVisibility(View.GONE);
        if (listener != null) {
            initListPopupIfNeed(showReply, listener);
            titleRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animation and direction are set on each click, just before the popup is
                    // shown anchored to the service button.
                    mListPopup.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                    mListPopup.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                    mListPopup.show(titleRl);
                }
            });
        }

    }

    protected void showTitleServiceReply(boolean show) {
        ImageView imageView = findViewById(R.id.css_title_service_reply);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showTitleSystemMsg(boolean show, View.OnClickListener onClickListener) {
        RelativeLayout relativeLayout = findViewById(R.id.css_title_system_msg);
        relativeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // A null listener leaves any click handler already on the view in place.
        if (onClickListener != null) relativeLayout.setOnClickListener(onClickListener);
    }

    protected void showTitleSystemMsgReply(boolean show) {
        ImageView imageView = findViewById(R.id.css_title_system_msg_reply);
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Scales by the display density and truncates: 10dp at density 2.5 gives 25 px, and 1.5dp at
     * density 1.5 gives 2 (2.25 truncated).
     */
    protected int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Fills a Point with the default display's size in pixels as Display.getSize reports it, with
     * x as width and y as height.
     */
    protected Point getScreenMsg(Context context){
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * The item order fixes the positions passed to the listener: 0 is submit-question and 1 is
     * feedback history. Only the history entry's status follows showReply; the submit entry is
     * always marked read.
     */
    private void initListPopupIfNeed(boolean showReply, TitlePopListWindowListener listener) {
        PopWindowEntity submitEntity = new PopWindowEntity(R.drawable.css_icon_edit_blue, getResources().getString(R.string.css_text_submit_qa));
        submitEntity.status = Constants.SYSTEM_MSG_READED;
        PopWindowEntity historyEntity = new PopWindowEntity(R.drawable.css_icon_viewlist, getResources().getString(R.string.css_string_feedback_history));
        if (showReply) {
            historyEntity.status = Constants.SYSTEM_MSG_UNREAD;
        } else {
            historyEntity.status = Constants.SYSTEM_MSG_READED;
        }
        List<PopWindowEntity> entities = new ArrayList<>();
        entities.add(submitEntity);
        entities.add(historyEntity);
        PopupListAdapter adapter = new PopupListAdapter(this, entities);
        mListPopup = new QMUIListPopup(this, QMUIPopup.DIRECTION_CENTER_IN_SCREEN, adapter);
        // Created at 100dp by 90dp; a tap dismisses the popup before forwarding the position.
        mListPopup.create(QMUIDisplayHelper.dp2px(this, 100), QMUIDisplayHelper.dp2px(this, 90), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mListPopup.dismiss();
                if (listener != null) listener.onClick(position);
            }
        });
    }

    /**
     * Receives the tapped popup position, 0 or 1, in the order built by initListPopupIfNeed.
     */
    public interface TitlePopListWindowListener {
        void onClick(int position);
    }


}
