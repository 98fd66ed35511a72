package com.zaldavan.sdk.cservice.base;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

/**
 * The message that the screens show for an error code, the SDK's own (-100 a bad answer or missing
 * data, -102 no connection) or the server's.
 */
public class CSSErrors {
    public static String getErrorMessage(int code) {
        return GlobalData.getContext().getString(R.string.css_string_system_error) + " (" + code + ")";
    }
}
