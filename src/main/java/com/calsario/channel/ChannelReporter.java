/*
 * Reads the install referrer from the store's referrer service and records it. On an OK answer it
 * saves the referrer under two preference keys, sets KEY_INSTALL_REPORT and registers a user-id
 * listener. That listener sends the install report through ConfigManager once and then removes
 * itself. Any other answer is only logged, and the connection is ended after either case.
 */
package com.calsario.channel;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.calsario.config.ConfigManager;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

/**
 * Reads the install referrer from the store's referrer service, keeps it for the install report
 * and sends that report.
 */
public class ChannelReporter {
    /** Set once the referrer was read; ALYAnalysis then no longer asks for it. */
    public static final String KEY_INSTALL_REPORT = "SHARE_HANCE_KEY_INSTALL_REPORT";

    public static void reportInstallReferrer() {
        Context context = AnalysisController.getInstance().getContext();
        // Before the analytics controller has a context nothing is read, and KEY_INSTALL_REPORT
        // stays unset.
        if (context == null) {
            return;
        }
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK answer stores anything; any other code leaves the referrer and the
                // flag unwritten.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = client.getInstallReferrer().getInstallReferrer();
                        SharedPreferencesUtils.putString(AppConstants.KEY_REFERRER, referrer);
                        SharedPreferencesUtils.putString(AppConstants.KEY_REFERRERS, referrer);
                        // Marked as read before the report goes out, whether or not the user id is
                        // known yet.
                        SharedPreferencesUtils.putBoolean(KEY_INSTALL_REPORT, true);
                        // The report needs the user id: sent now if it is known, else once it arrives.
                        AnalyticsApi.registGetUserIdListener(new GetUerIdListener() {
                            @Override
                            public void onSuccess(String userId) {
                                // Removing itself first means a later user-id notice cannot send
                                // the install report a second time.
                                AnalyticsApi.unregistGetUserIdListener(this);
                                ConfigManager.sendInstall();
                            }
                        });
                    } catch (RemoteException e) {
                        AlyLog.error("install referrer: " + e);
                    }
                } else {
                    AlyLog.debug("install referrer service answered " + responseCode);
                }
                // Ended after every setup answer, OK or not, so the client is used for exactly one
                // read.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
