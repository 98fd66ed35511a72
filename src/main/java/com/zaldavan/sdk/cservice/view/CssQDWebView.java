package com.zaldavan.sdk.cservice.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.webview.QMUIWebView;

/**
 * The web view of the customer service screens, with JavaScript and DOM storage on for the
 * service's pages.
 */
public class CssQDWebView extends QMUIWebView {
    public CssQDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
