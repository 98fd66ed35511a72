/*
 * Shows help-center FAQs grouped by category, with categories as top tabs in portrait or a side
 * list in landscape, and loads each category's questions from BusinessRequest into a content list
 * that opens FaqDetailActvity on tap. initData reads categories from GlobalData, builds the tabs,
 * requests the first category, then fetches system notices and shows each not-yet-acknowledged one
 * as a dialog in turn. Each onResume refreshes the new-reply and unread-system-message markers.
 * GlobalData's submit model decides whether feedback and history open from two buttons or from a
 * title popup menu.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.HorizonTabAdapter;
import com.zaldavan.sdk.cservice.adapter.SimpleTextGridViewAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.data.SystemNoticeItem;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CommonDialog;
import com.zaldavan.sdk.cservice.view.CssRoundBtn;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaqActivity extends AbstractBaseActivity {
    private ListView verticalTabs;
    private TabLayout mTab;
    /**
     * Category list from GlobalData, in tab order, so a tab or row position is also an index into
     * this list for requestFaq.
     */
    List<FaqTypeItem> faqTypeItems;
    /**
     * Declared as AbsListView so the layout can supply a list or a grid, and both are driven by
     * the same adapter and click code.
     */
    private AbsListView tabsContentView;
    private HorizonTabAdapter horizonTabAdapter;
    private SimpleTextGridViewAdapter contentViewAdapter;
    private LinearLayout loadingView;
    private TextView nodataView;
    /**
     * List behind the current content adapter, so adapter positions index it directly; each
     * accepted FAQ response replaces it.
     */
    private List<FaqItem> faqs = new ArrayList<>();
    /**
     * Counts requestFaq calls; each call keeps its own number to detect responses that a newer
     * request has overtaken.
     */
    private int faqRequests;
    /**
     * Notices still to be shown, keyed by notice id in insertion order; a notice is removed once
     * its positive button is pressed.
     */
    private Map<String, CommonDialog> noticeDialogs = new LinkedHashMap<>();
    /**
     * Dialog currently shown by showNoticeDialog, together with targetId below; DialogBtnListener
     * dismisses this field.
     */
    CommonDialog targetDialog = null;
    String targetId = "";
    private CssRoundBtn qaSubmitBtn;
    private CssRoundBtn qaHistoryBtn;
    private boolean newSevicesReply;

    @Override
    protected void initExtraData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_faq;
    }

    @Override
    public void initView() {
        super.initView();
        // Only the widget for the current orientation is looked up, so the other stays null and
        // landscape and portrait code paths must not mix.
        if (isLand) {
            verticalTabs = findViewById(R.id.css_horizontab);

        } else {
            mTab = findViewById(R.id.css_tabs);
            mTab.setSelectedTabIndicatorColor(GlobalData.getUiColor());
            // Unselected tabs use gray text and the selected tab uses the configured UI color.
            mTab.setTabTextColors(getResources().getColor(R.color.css_color_text_gray), GlobalData.getUiColor());
        }
        initCommonView();
    }

    private void initCommonView() {
        qaSubmitBtn = findViewById(R.id.css_btn_submit_qa);
        qaHistoryBtn = findViewById(R.id.css_faq_rightbtn);
        qaHistoryBtn.changeBgColor(Color.WHITE, GlobalData.getUiColor());
        qaHistoryBtn.changeTextColor(GlobalData.getUiColor());
        qaSubmitBtn.changeBgColor(GlobalData.getUiColor(), GlobalData.getUiColor());
        // If the submit model is neither NORMAL nor WEAK, neither style runs and the buttons keep
        // their layout defaults.
        if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.NORMAL) {
            showNormalStyle();
        } else if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.WEAK) {
            showWeakStyle();
        }

        // The search entry returned by the base class is cast to LinearLayout; tapping it opens
        // FaqListActivity.
        LinearLayout layout = (LinearLayout) showTitleShortSearch(true);
        showTitleBack(true);
        tabsContentView = findViewById(R.id.css_faqs_list);
        loadingView = findViewById(R.id.css_loading_layout);
        nodataView = findViewById(R.id.css_recommedfaq_nodata);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FaqActivity.this, FaqListActivity.class));
            }
        });
        tabsContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes faqs, which matches the adapter because both are set from the
                // same list in requestFaq.
                if (TextUtils.isEmpty(faqs.get(i).id)) {  //末尾补位的条目没有id
                    return;
                }
                goToFaqDetail(i);
            }
        });
    }

    /**
     * The history button's alert icon starts hidden and is switched on later by getNewReply.
     */
    private void showNormalStyle() {
        qaSubmitBtn.setVisibility(View.VISIBLE);
        qaHistoryBtn.setVisibility(View.VISIBLE);
        qaHistoryBtn.setAlertIconVisible(View.GONE);
        qaHistoryBtn.setImgVisible(View.GONE);
        showTitleService(false, false, null);

        showTitleSystemMsg(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaqActivity.this, SystemMsgActivity.class));
            }
        });
        qaSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));
            }
        });
        qaHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FaqActivity.this, HistoryActivity.class));
            }
        });

    }

    private void showWeakStyle() {
        qaSubmitBtn.setVisibility(View.GONE);
        qaHistoryBtn.setVisibility(View.GONE);
        // The title popup maps position 0 to feedback and 1 to history; the reply marker starts
        // off and getNewReply sets it again.
        showTitleService(true, false, new TitlePopListWindowListener() {
            @Override
            public void onClick(int position) {
                if (position == 0) {
                    startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));

                } else if (position == 1) {
                    startActivity(new Intent(FaqActivity.this, HistoryActivity.class));
                }
            }
        });
        showTitleSystemMsg(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaqActivity.this, SystemMsgActivity.class));

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getNewReply();
        getSystemMsg();
    }

    /**
     * 获取系统消息未读信
     */
    private void getSystemMsg() {
        BusinessRequest.getSystemMsgList(new RequestCallback<ArrayList<SystemMsgEntity>>() {
            @Override
            public void onSuccess(ArrayList<SystemMsgEntity> systemMsgs) {
                // A null or empty list leaves the marker as it was.
                if (systemMsgs != null && systemMsgs.size() > 0) {
                    boolean needShowNewSystemMsgReply = false;
                    // One unread entry is enough, so the loop stops at the first match.
                    for (SystemMsgEntity item : systemMsgs) {
                        if (item.status.equals(Constants.SYSTEM_MSG_UNREAD)) {
                            needShowNewSystemMsgReply = true;
                            break;
                        }
                    }
                    if (needShowNewSystemMsgReply) {
                        // The callback thread is not guaranteed to be the UI thread, so the marker
                        // change is posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTitleSystemMsgReply(true);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTitleSystemMsgReply(false);
                            }
                        });

                    }
                }
            }

            @Override
            public void onFail(String reason, int errorCode) {

            }
        });

    }

    private void getNewReply() {//    获取红点提示对话的方法
        BusinessRequest.getExistNewReplyInner(new CSSExistNewReplyCallback() {
            @Override
            public void hasNewReplySuccess(final boolean hasMsg) {
                newSevicesReply = hasMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In WEAK mode the title popup is installed again with the same menu
                        // actions, passing hasMsg so the title shows the reply marker.
                        if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.WEAK){
                            showTitleService(true, hasMsg, new TitlePopListWindowListener() {
                                @Override
                                public void onClick(int position) {
                                    if (position == 0) {
                                        startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));

                                    } else if (position == 1) {
                                        startActivity(new Intent(FaqActivity.this, HistoryActivity.class));
                                    }
                                }
                            });

                        }else {
                            if (hasMsg) {
                                qaHistoryBtn.setAlertIconVisible(View.VISIBLE);
                            } else {
                                qaHistoryBtn.setAlertIconVisible(View.GONE);

                            }

                        }

                    }
                });
            }

            @Override
            public void hasNewReplyFail(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qaHistoryBtn.setAlertIconVisible(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        faqTypeItems = GlobalData.getTypeItems();
        if (faqTypeItems != null && faqTypeItems.size() > 0) {
            // isLand picks the category widget set up in initView; both paths request category 0
            // first.
            if (isLand) {
                initDatainLand();
            } else {
                initDatainPort();
            }
            requestSystemNotice();
        } else {
            // With no categories, neither FAQs nor notices are requested.
            showError(-100);
        }
    }

    private void requestSystemNotice() {
        showLoadingView();
        BusinessRequest.getSystemNoticeList(new RequestCallback<ArrayList<SystemNoticeItem>>() {
            @Override
            public void onSuccess(final ArrayList<SystemNoticeItem> results) {
                // The loading view is shared with requestFaq, so whichever request returns first
                // hides it.
                hideLoadingView();
                if (results != null && results.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (SystemNoticeItem result : results) {
                                // Notices whose id already has a true flag were acknowledged
                                // before and are skipped; for example, notices A and B with only A
                                // flagged produce a dialog for B alone.
                                if (spHelper.getBooleanWithDefault(result.id, false)) {
                                    continue;
                                }
                                CommonDialog dialog = new CommonDialog(FaqActivity.this);
                                dialog.setMessage(result.content).setTitle(result.title).setSingle(true).setPositive(getResources().getString(R.string.css_string_got_it)).setPositiveColor(GlobalData.getUiColor());
                                // A repeated id replaces the earlier dialog, so each id is shown
                                // at most once per load.
                                noticeDialogs.put(result.id, dialog);
                            }
                            if (noticeDialogs.size() > 0) {
                                showNoticeDialog();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(String reason, int errorCode) {
                hideLoadingView();
                LogUtils.i("requestSystemNotice onFail is " + reason);
            }
        });
    }

    private void showNoticeDialog() {
        // The loop ends on the last entry, so dialogs appear last-inserted first; with notices A,
        // B, C, C is shown, then B, then A.
        for (Map.Entry<String, CommonDialog> next : noticeDialogs.entrySet()) {
            targetId = next.getKey();
            targetDialog = next.getValue();
        }
        // Null only when no dialog has ever been taken from the map.
        if (targetDialog == null) return;
        // The listener keeps this id so the matching flag and map entry are cleared on
        // confirmation.
        targetDialog.setOnClickBottomListener(new DialogBtnListener(targetId));
        targetDialog.show(this);
    }


    private void initDatainPort() {
        // The tab listener is added after the tabs, so the first tab's automatic selection does
        // not fire it; category 0 is requested here instead.
        initTabLayout();
        requestFaq(0);
        initFaqList();
    }

    private void initFaqList() {
        // Sets the same skip-padding, open-detail handler on the content view as initCommonView.
        tabsContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (TextUtils.isEmpty(faqs.get(i).id)) {  //末尾补位的条目没有id
                    return;
                }
                goToFaqDetail(i);
            }
        });
    }

    private void initTabLayout() {
        // Tabs are added in faqTypeItems order, so tab.getPosition() indexes that list.
        List<String> mTitles = new ArrayList<>();
        for (FaqTypeItem item : faqTypeItems) {
            mTitles.add(item.type);
        }
        for (String str : mTitles) {
            mTab.addTab(mTab.newTab().setText(str));
        }
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                requestFaq(tab.getPosition());
                // Refreshes the adapter still showing the old category; the new category's list
                // arrives later with its own adapter.
                if (contentViewAdapter != null) {
                    contentViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void initDatainLand() {
        horizonTabAdapter = new HorizonTabAdapter(this, faqTypeItems);
        verticalTabs.setAdapter(horizonTabAdapter);
        requestFaq(0);
        // Category 0 is requested and selected at start, matching the portrait flow.
        verticalTabs.setSelection(0);
        verticalTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Highlights row i in the adapter before loading its FAQs.
                horizonTabAdapter.setSelectedId(i);
                horizonTabAdapter.notifyDataSetChanged();
                requestFaq(i);
            }
        });
    }

    private void goToFaqDetail(int i) {
        // The detail screen receives the tapped item's id and title; padding items never reach
        // here.
        Intent intent = new Intent(this, FaqDetailActvity.class);
        intent.putExtra(Constants.KEY_RECOMMEND_ID, faqs.get(i).id);
        intent.putExtra(Constants.KEY_RECOMMEND_NAME, faqs.get(i).title);
        this.startActivity(intent);
    }

    private void requestFaq(int i) {
        showLoadingView();
        hideNodataView();
        // Example: selecting tabs 1 and 2 quickly gives request numbers 2 and 3; if response 2
        // arrives after response 3, it is dropped because 2 != faqRequests (3).
        final int request = ++faqRequests;
        // i must be a valid index into faqTypeItems; tabs and side-list rows are built from that
        // list, so their positions are.
        BusinessRequest.getFaqList(faqTypeItems.get(i).getId(), new RequestCallback<List<FaqItem>>() {
            @Override
            public void onSuccess(final List<FaqItem> result) {
                // Loading is hidden for every response, including ones the counter check later
                // drops.
                hideLoadingView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest request's list is shown. The list is replaced, padded and
                        // given to a new adapter here on the UI thread, so click handlers, which
                        // read faqs by adapter position, always see the list of the adapter.
                        if (request != faqRequests) {
                            return;
                        }
                        faqs = result;
                        // An empty or null result hides the content view but does not show the
                        // no-data view.
                        if (faqs == null || faqs.size() <= 0) {
                            tabsContentView.setVisibility(View.GONE);
                            return;
                        }
                        tabsContentView.setVisibility(View.VISIBLE);
                        // Two id-less padding items are appended to the list received from the
                        // callback; the click handlers ignore them.
                        faqs.add(new FaqItem());
                        faqs.add(new FaqItem());
                        contentViewAdapter = new SimpleTextGridViewAdapter(FaqActivity.this, faqs);
                        tabsContentView.setAdapter(contentViewAdapter);
                    }
                });

            }

            @Override
            public void onFail(String reason, int errorCode) {
                // Failures are not checked against the request counter, so a failed older request
                // still shows the no-data view.
                hideLoadingView();
                showNodataView();
            }
        });
    }

    private void showLoadingView() {
        // Runs directly because requestFaq and requestSystemNotice are started from UI-thread
        // code, while the hide and no-data helpers post to the UI thread because callbacks may
        // call them.
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShown also requires visible ancestors, so the view is hidden only when it
                // currently appears on screen.
                if (loadingView.isShown()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showNodataView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!nodataView.isShown()) {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideNodataView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nodataView.isShown()) {
                    nodataView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Confirmation handler for one notice dialog; confirming records the notice and moves on to
     * the next pending one.
     */
    class DialogBtnListener implements CommonDialog.OnClickBottomListener {
        private String targetId;

        public DialogBtnListener(String targetId) {
            this.targetId = targetId;
        }

        @Override
        public void onPositiveClick() {
            // The flag is keyed by notice id, so requestSystemNotice skips this notice on later
            // loads.
            spHelper.putBoolean(targetId, true);//设置展示标志在sp文件中
            noticeDialogs.remove(targetId);
            // targetDialog is the dialog this listener was attached to, since only one notice
            // dialog is shown at a time.
            targetDialog.dismiss();
            if (noticeDialogs.size() == 0) {
                return;
            }
            // Shows the next pending notice, which is now the last entry left in the map.
            showNoticeDialog();
        }

        @Override
        public void onNegtiveClick() {
        }
    }
}
