/*
 * Static entry points that forward custom event reports to the ReportManager singleton. The
 * deprecated overloads take a Context and return false when it is null. The newer ones use the
 * context held by AnalysisController and throw IllegalArgumentException when it is missing, so the
 * analysis SDK must be initialized first. The WithServer variants always return true after
 * forwarding, while the others return ReportManager's own result.
 */
package com.zaltavik.zflog;

import android.content.Context;

import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.report.device.ReportManager;

import java.util.HashMap;

public class ZFLogReport {

    /**
     * Registers the listener on the shared ReportManager, so it applies to every report sent
     * through this class.
     */
    protected static void setReportListener(ZFReportListener reportListener){
        ReportManager.getInstance().setReportListener(reportListener);
    }

    /**
     * 需要手动提供gameId
     */
    @Deprecated
    public static boolean logReportWithServer(Context context,String gameId, String eType, String eName, String eData) {
        // A null context gives false and sends nothing; the log line appears only in debug mode.
        if (context == null) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("logReportWithServerRequest can't run normally, because the context is null.");
            }
            return false;
        }
        ReportManager.getInstance().logReport(context,gameId, eType, eName, eData);
        return true;
    }

    @Deprecated
    public static boolean logReport(Context context, String gameId, String eType, String eName, String eData) {
        if (context == null) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("logReportRequest can't run normally, because the context is null.");
            }
            return false;
        }
        // gameId is still passed on to logReportWithGameId, even though the debug note calls it
        // unneeded.
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        return ReportManager.getInstance().logReportWithGameId(context, gameId, eType, eName, eData);
    }

    @Deprecated
    public static boolean logReport(Context context, String eType, String eName, String eData) {
        if (context == null) {
            if (ALYSDKConstant.debugEnabled) {
                AlyLog.debug("logReportRequest can't run normally, because the context is null.");
            }
            return false;
        }
        if (ALYSDKConstant.debugEnabled) {
            AlyLog.debug("Method deprecated, gameId is not necessary any more, use logReportRequest method without gameId");
        }
        // The debug note mentions gameId, but this overload has none and forwards to
        // logReportSimple.
        return ReportManager.getInstance().logReportSimple(context, eType, eName, eData);
    }

    /**
     * 需要手动提供gameId
     */
    public static boolean logReportWithServer(String gameId,String eType, String eName, String eData) {
        // The context comes from AnalysisController, so this overload works only after that
        // controller holds one.
        Context context = AnalysisController.getInstance().getContext();
        if(context == null){
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        ReportManager.getInstance().logReport(context,gameId,eType, eName, eData);
        // true means only that the call was forwarded; ReportManager's outcome is not checked.
        return true;
    }

    public static boolean logReport(String eType, String eName, String eData) {
        Context context = AnalysisController.getInstance().getContext();
        if(context == null){
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        return ReportManager.getInstance().logReportSimple(context,eType, eName, eData);
    }


    public static boolean logReportWithServerAndExtraMap(String gameId, String eventType, String eventName, String eventValue, HashMap<String, String> extraMap) {
        Context context = AnalysisController.getInstance().getContext();
        if(context == null){
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        // extraMap is passed on as given, together with gameId, to logReportFull.
        ReportManager.getInstance().logReportFull(context,gameId,eventType, eventName, eventValue,extraMap);
        return true;
    }

    public static boolean logReportWithExtraMap(String eventType, String eventName, String eventValue, HashMap<String, String> extraMap) {
        Context context = AnalysisController.getInstance().getContext();
        if(context == null){
            throw new IllegalArgumentException("The analysis sdk is not inited, the context can't be null.");
        }
        // Returns whatever logReportWithMap reports.
        return ReportManager.getInstance().logReportWithMap(context,eventType, eventName, eventValue,extraMap);
    }
}
