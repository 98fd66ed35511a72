package com.fenbenix.sdk.account.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the account SDK's screens that host a fragment.
 */
public class BaseEditorActivity extends AppCompatActivity {
}
