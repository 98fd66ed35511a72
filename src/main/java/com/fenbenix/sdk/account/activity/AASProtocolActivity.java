/*
 * Shows one web page under a title bar, with the title and URL read from the "title" and "webUrl"
 * intent extras (both default to ""). The title-bar back button and the system back key run the
 * same logic: go back in the WebView history if possible, otherwise clear and destroy the WebView
 * and finish.
 */
package com.fenbenix.sdk.account.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.view.AASWebView;

public class AASProtocolActivity extends AppCompatActivity {
    private TextView aas_user_common_title_textview;
    private RelativeLayout aas_user_manager_title_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas_activity_protocol);
        aas_user_common_title_textview = findViewById(R.id.aas_user_common_title_textview);
        aas_user_manager_title_back = findViewById(R.id.aas_user_manager_title_back);

        String title = getIntent().getExtras().getString("title" , "");
        String webUrl = getIntent().getExtras().getString("webUrl" , "");
        aas_user_common_title_textview.setText(title);
        // Assigned here; the field is declared further down and is used by both back handlers.
        webView = findViewById(R.id.aas_protocol_webview);
        // A plain WebViewClient keeps links the user follows inside this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl);
        aas_user_manager_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()){
                    webView.goBack();
                } else {
                    // Child views are removed before destroy(), and the activity is finished last,
                    // so the view is not used after it is destroyed.
                    webView.removeAllViews();
                    webView.destroy();
                    finish();
                }
            }
        });
    }
    AASWebView webView;
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            webView.removeAllViews();
            webView.destroy();
            finish();
        }
    }
}
