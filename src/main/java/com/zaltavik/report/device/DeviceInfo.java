/*
 * Takes a one-time snapshot of SIM, OS, model, network, display, locale and timezone details as
 * strings when constructed, then renders it either as separator-joined text or as a flat JSON
 * object. Only the constructor writes fields; toString and toJson just read them in the same
 * order. The telephony and connectivity lookups are guarded, so a failure there leaves those
 * fields null instead of aborting construction.
 */
package com.zaltavik.report.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AppUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo implements Serializable {
    /**
     * Fixed so serialized instances stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 6052268655231655894L;

    // device stuff
    private String deviceId;
    /**
     * Set to "" by the constructor unless fetching the telephony service itself throws, in which
     * case they stay null.
     */
    private String imei;
    private String imsi;
    private String simCountry;

    private String systemOs;
    private String productModel;
    private String phoneModel;

    // network stuff
    private String netStatus;

    // display property
    private String resolution;
    private String language;

    // others
    private String timezone;

    /**
     * Leaves every field null and cannot be called from outside the class.
     */
    private DeviceInfo() {}

    public DeviceInfo(Context context) {

        // device stuff
    	deviceId = AppUtil.getDeviceId(context);
        // Any Throwable is swallowed; if the service is null, imei and imsi are already "" and
        // only simCountry stays null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = "";
            imsi = "";
            simCountry = tm.getSimCountryIso();
        } catch (Throwable t) {
        }
        // Release plus API level, for example "13:33".
        systemOs = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
        productModel = Build.MODEL;
        // phoneModel holds the brand, while productModel holds the model name.
        phoneModel = Build.BRAND;

        // network stuff
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no active network, netStatus stays null; otherwise it is the type name, such as
            // "WIFI".
            netStatus = null == info ? null : info.getTypeName();
        } catch (Exception e) {
        }

        // display property
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size in the current orientation, for example "1080x2340".
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        language = Locale.getDefault().getLanguage();

        // timezone
        TimeZone tz = TimeZone.getDefault();
        // Uses the short, non-daylight display name, giving something like "TimeZone GMT+08:00
        // Timezone id Asia/Shanghai".
        timezone = "TimeZone " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezone id " + tz.getID();
    }

    @Override
    public String toString() {
        // simCountry comes after netStatus here, not in declaration order; null fields are
        // appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId).append(AppConstants.SEPARATOR);
        sb.append(imei).append(AppConstants.SEPARATOR);
        sb.append(imsi).append(AppConstants.SEPARATOR);
        sb.append(systemOs).append(AppConstants.SEPARATOR);
        sb.append(productModel).append(AppConstants.SEPARATOR);
        sb.append(phoneModel).append(AppConstants.SEPARATOR);
        sb.append(netStatus).append(AppConstants.SEPARATOR);
        sb.append(simCountry).append(AppConstants.SEPARATOR);
        sb.append(resolution).append(AppConstants.SEPARATOR);
        sb.append(language).append(AppConstants.SEPARATOR);
        sb.append(timezone);
        return sb.toString();
    }

    /**
     * Built by concatenation in the same field order as toString. Values are JSON strings; null
     * fields appear as null.
     */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"device_id\":").append(quote(deviceId)).append(",");
        sb.append("\"imei\":").append(quote(imei)).append(",");
        sb.append("\"imsi\":").append(quote(imsi)).append(",");
        sb.append("\"system_os\":").append(quote(systemOs)).append(",");
        sb.append("\"product_model\":").append(quote(productModel)).append(",");
        sb.append("\"phone_model\":").append(quote(phoneModel)).append(",");
        sb.append("\"net_status\":").append(quote(netStatus)).append(",");
        // The local_country key carries the SIM country ISO code.
        sb.append("\"local_country\":").append(quote(simCountry)).append(",");
        sb.append("\"resolution\":").append(quote(resolution)).append(",");
        sb.append("\"language\":").append(quote(language)).append(",");
        sb.append("\"timezone\":").append(quote(timezone));
        sb.append("}");
        return sb.toString();
    }

    /**
     * JSONObject.quote escapes the value and wraps it in quotes; null becomes the bare JSON
     * literal null rather than a quoted string.
     */
    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
