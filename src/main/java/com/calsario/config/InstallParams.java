/*
 * Builds the query parameters for an install report sent through HttpGetTask and sets how that
 * task sends and retries it. getParams records flags for three listed apps, the installer, stored
 * preference values, app and device identifiers, locale, config fields, an advertising id and the
 * launch count. It returns null when the product id, user id or device id is empty. Otherwise it
 * merges a stored referrer string, or derives the referrer status and flag from the promotion
 * setup when there is none. It then saves a comma-joined summary of status, encrypted promotion
 * and flag under KEY_TASK_STATE.
 */
package com.calsario.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltavik.analysis.basicdata.HttpGetTask;
import com.zaltavik.analysis.controller.AnalysisController;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.AppConstants;
import com.zaltavik.analysis.utils.AlyLog;
import com.zaltavik.analysis.utils.AppUtil;
import com.zaltavik.analysis.utils.codec.StringCipher;
import com.zaltavik.analysis.utils.prefs.SharedPreferencesUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallParams extends HttpGetTask {
	@Override
	public Map getParams() {
		Map<String, String> params = new ConcurrentHashMap<String, String>();

		Context context = AnalysisController.getInstance().getContext();
		String facebookInstalled = "0";
		String instagramInstalled = "0";
		String whatsappInstalled = "0";
		PackageInfo info = null;

		// An exception during the scan keeps the flags found so far; any app not reached stays
		// "0".
		try {
			List<PackageInfo> pack = context.getPackageManager()
					.getInstalledPackages(PackageManager.GET_PERMISSIONS);
			for (Iterator iterator = pack.iterator(); iterator.hasNext();) {
				info = (PackageInfo) iterator.next();
				if (info.packageName.equals(AppConstants.PACKAGE_FACEBOOK)) {
					facebookInstalled = "1";
				} else if (info.packageName.equals(AppConstants.PACKAGE_INSTAGRAM)) {
					instagramInstalled = "1";
				} else if (info.packageName.equals(AppConstants.PACKAGE_WHATSAPP)) {
					whatsappInstalled = "1";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		putParam(params, AppConstants.KEY_FACEBOOK_INSTALLED, facebookInstalled);
		putParam(params, AppConstants.KEY_INSTAGRAM_INSTALLED, instagramInstalled);
		putParam(params, AppConstants.KEY_WHATSAPP_INSTALLED, whatsappInstalled);

		// The installer flag is "1" only when the installer is com.android.vending, and "0"
		// otherwise, including on failure.
		String storeFlag = getStoreFlag(context);
		putParam(params, AppConstants.KEY_INSTALLER, storeFlag);

		String some = SharedPreferencesUtils.getString(AppConstants.KEY_SOME);
		putParam(params, AppConstants.KEY_SOME, some);

		String other = SharedPreferencesUtils.getString(AppConstants.KEY_OTHER);
		putParam(params, AppConstants.KEY_OTHER, other);

		String pkg = context.getPackageName();
		if (!TextUtils.isEmpty(pkg)) {
			putParam(params, AppConstants.KEY_PACKAGE_NAME, pkg);
		}

		putParam(params, AppConstants.KEY_EMPTY_VALUE, "");

		int versionCode = AppUtil.getVersionCode(context);
		String ver = String.valueOf(versionCode);
		putParam(params, AppConstants.KEY_VERSION_CODE, ver);

		putParam(params, AppConstants.KEY_EMPTY2, "");

		String language = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(language)) {
			putParam(params, AppConstants.KEY_LANGUAGE, language);
		}

		String pdtid = AnalysisController.getInstance().getConfig().productId;
		// Collection continues after a required value is missing so that every gap is logged, but
		// the method returns null before the referrer handling and before KEY_TASK_STATE is
		// written.
		boolean notEnoughParameters = false;
		if (!TextUtils.isEmpty(pdtid)) {
			putParam(params, AppConstants.KEY_PDTID, pdtid);
		} else {
			notEnoughParameters = true;
			if (ALYSDKConstant.debugEnabled) {
				AlyLog.debug("===> pdtid notEnoughParameters");
			}
		}

		int appType = AnalysisController.getInstance().getConfig().appType;
		putParam(params, AppConstants.KEY_APP_TYPE, String.valueOf(appType));

		String userId = AnalysisController.getInstance().getConfig().userId;
		if(!TextUtils.isEmpty(userId)) {
			putParam(params, AppConstants.KEY_USE_ID, userId);
		} else {
			notEnoughParameters = true;
			if (ALYSDKConstant.debugEnabled) {
				AlyLog.debug("===> getUseId notEnoughParameters");
			}
		}

		String deviceId = AppUtil.getDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			putParam(params, AppConstants.KEY_PAR1, deviceId);
		} else {
			notEnoughParameters = true;
			if (ALYSDKConstant.debugEnabled) {
				AlyLog.debug("===> par1 notEnoughParameters");
			}
		}

		String brand = AppUtil.getBrand();
		if (!TextUtils.isEmpty(brand)) {
			putParam(params, AppConstants.KEY_BRAND, brand);
		}

		String osVersion = AppUtil.getOsVersion();
		if (!TextUtils.isEmpty(osVersion)) {
			putParam(params, AppConstants.KEY_OS_VERSION, osVersion);
		}

		String model = AppUtil.getModel();
		if (!TextUtils.isEmpty(model)) {
			putParam(params, AppConstants.KEY_MODEL, model);
		}

		// String.valueOf of an int is never empty, so this check always passes.
		String sdkInt = String.valueOf(AppUtil.getSdkInt());
		if (!TextUtils.isEmpty(sdkInt)) {
			putParam(params, AppConstants.KEY_SDK_INT, sdkInt);
		}

		String country = AppUtil.getCountry();
		if (!TextUtils.isEmpty(country)) {
			putParam(params, AppConstants.KEY_COUNTRY, country);
		}

		putParam(params, "o", "");

		String promotionCode = AnalysisController.getInstance().getConfig().promotionCode;
		if (!TextUtils.isEmpty(promotionCode)) {
			putParam(params, AppConstants.KEY_PROMOTION, promotionCode);
		}

		// retry a few times while the advertising id is not yet available
		String adId = "";
		// The advertising id is requested up to four times with three 200 ms sleeps between the
		// requests. For example, i goes 0→1→2→3 across the sleeps and the fourth empty result ends
		// the loop, blocking the calling thread for about 600 ms. An interrupt is swallowed and
		// the loop carries on.
		int i = 0;
		while (TextUtils.isEmpty(adId = AppUtil.getAdvertisingId(context))
				&& i < 3) {
			i++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}

		if (!TextUtils.isEmpty(adId)) {
			putParam(params, AppConstants.KEY_AD_ID, adId);
		}

		String openId = AppUtil.getOpenId();
		if (!TextUtils.isEmpty(openId))
			putParam(params, AppConstants.KEY_OPEN_ID, openId);

		int count = ConfigManager.getLaunchCount(context);
		putParam(params, AppConstants.KEY_LAUNCH_COUNT, String.valueOf(count));

		// Returning here leaves the stored task state from any earlier run untouched.
		if (notEnoughParameters)
			return null;

		String referrerInfo = SharedPreferencesUtils
				.getString(AppConstants.KEY_REFERRERS);
		String flagD = SharedPreferencesUtils
				.getString(AppConstants.KEY_FLAG_D);

		boolean isReinstall = false;
		// The reinstall case applies only when the stored flag is exactly "1"; null or any other
		// value counts as a first install.
		if (flagD != null && flagD.equals("1")) {
			isReinstall = true;
		} else {
			isReinstall = false;
		}

		// With no stored referrer, the status and flag are derived from local config. The
		// encrypted promotion pair is added only when a promotion code exists and APK promotion is
		// on.
		if (TextUtils.isEmpty(referrerInfo)) {
			String promotionChannel = ConfigManager.getChannel();
			if(!TextUtils.isEmpty(promotionCode) && ConfigManager.isApkPromotion()) {
				putParam(params, AppConstants.KEY_PROMOTION_ENC, promotionCode);
				String encryption = StringCipher.encryptWithKey(
						AnalysisController.getInstance().getConfig().userId +
								AppConstants.SEPARATOR + promotionCode, AppConstants.ENCRYPT_KEY);
				putParam(params, AppConstants.KEY_ENCRYPTED, encryption);
			}

			if (!isReinstall) {
				String status;

				// Under APK promotion the status is the channel, or VALUE_ORGANIC if the channel
				// is empty; otherwise it is VALUE_DEFAULT_A on a first install.
				status = ConfigManager.isApkPromotion()
						? (TextUtils.isEmpty(promotionChannel) ? AppConstants.VALUE_ORGANIC : promotionChannel)
						: AppConstants.VALUE_DEFAULT_A;

				putParam(params, AppConstants.KEY_REFERRER_STATUS, status);
				putParam(params, AppConstants.KEY_ENCRYPTED_FLAG, AppConstants.VALUE_DEFAULT_A);
			} else {
				String status;

                // On a reinstall without APK promotion, both the status and the flag become
                // VALUE_B; with APK promotion the flag is VALUE_C.
                status = ConfigManager.isApkPromotion()
                        ? (TextUtils.isEmpty(promotionChannel) ? AppConstants.VALUE_ORGANIC : promotionChannel)
                        : AppConstants.VALUE_B;

                putParam(params, AppConstants.KEY_REFERRER_STATUS, status);
                putParam(params, AppConstants.KEY_ENCRYPTED_FLAG,
                        ConfigManager.isApkPromotion() ? AppConstants.VALUE_C : AppConstants.VALUE_B);
			}
		} else {
			// The stored referrer is URL-decoded, then split into pairs and each pair into key and
			// value. A pair that does not split into exactly two parts is dropped silently. One
			// with an empty key or value is logged and dropped.
			String decoded = urlDecode(referrerInfo);
			String[] pairs = decoded.split(AppConstants.PAIR_SEPARATOR);
			boolean isStatusExit = false;
			boolean safeChecked = false;
			boolean safeState = false;

			for (String pair : pairs) {
				String[] parts = pair.split(AppConstants.KV_SEPARATOR);
				if (parts.length == 2) {
					String key = parts[0];
					String value = parts[1];

					if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
						if (ALYSDKConstant.debugEnabled){
							AlyLog.debug("===> sendAppsflyer referrers key:"+key+"="+value);
						}
						continue;
					}
					// Keys are compared after trimming but stored in params exactly as received,
					// so a key with spaces is stored under a separate key from its trimmed form.
					if (key.trim().equals(
							AppConstants.KEY_REFERRER_STATUS.trim())) {
						isStatusExit = true;
					} else if(key.trim().equals(AppConstants.KEY_ENCRYPTED.trim())) {
						// The value received under KEY_ENCRYPTED is replaced, as a promotion code
						// is above, by the user id and the value enciphered with ENCRYPT_KEY.
						value = StringCipher.encryptWithKey(AnalysisController
								.getInstance().getConfig().userId + AppConstants.SEPARATOR + value, AppConstants.ENCRYPT_KEY);
					} else if (AppConstants.KEY_X.equals(key.trim())) {
						// If a key repeats, the last pair decides safeChecked and safeState, and
						// its value overwrites the earlier one in params.
						safeChecked = ConfigManager.isUnset(value);
					} else if (AppConstants.KEY_Y.equals(key.trim())) {
						safeState = ConfigManager.isNotSetValue(value);
					}

					putParam(params, key, value);

					if (ALYSDKConstant.debugEnabled){
						AlyLog.debug("===> sendAppsflyer referrers key:"+key+"="+value);
					}
				}
			}

			// 如果状态没有
			if (!isStatusExit) {
				// 目前状态没有为unkown
				putParam(params, AppConstants.KEY_REFERRER_STATUS, "unkown");
			}

			// When both checks hold, the status from the referrer, or "unkown", is overwritten
			// with a fixed value. On a first install the flag is always VALUE_DEFAULT_A. On a
			// reinstall it is VALUE_B when both checks hold and VALUE_C otherwise.
			if (!isReinstall) {
				if(safeChecked && safeState) {
					String status = AppConstants.VALUE_DEFAULT_A;
					putParam(params, AppConstants.KEY_REFERRER_STATUS, status);
				}
				putParam(params, AppConstants.KEY_ENCRYPTED_FLAG, AppConstants.VALUE_DEFAULT_A);
			} else {
				if(safeChecked && safeState) {
					String status = AppConstants.VALUE_B;
					putParam(params, AppConstants.KEY_REFERRER_STATUS, status);
				}

				putParam(params, AppConstants.KEY_ENCRYPTED_FLAG,
						safeChecked && safeState ? AppConstants.VALUE_B : AppConstants.VALUE_C);
			}
		}

		// Each part is decoded, joined with commas and encoded as one string. For example, status
		// "x" with no encrypted promotion and no flag gives "x,,", stored as "x%2C%2C".
		// KEY_PROMOTION_ENC is present only from the no-referrer branch or a referrer pair with
		// that key.
		String referrerStatus = urlDecode(params.get(AppConstants.KEY_REFERRER_STATUS));
		String referrerEnc = TextUtils.isEmpty(params.get(AppConstants.KEY_PROMOTION_ENC))
				? "" : urlDecode(params.get(AppConstants.KEY_PROMOTION_ENC));
		String referrerFlag = !TextUtils.isEmpty(params.get(AppConstants.KEY_FLAG_D_VALUE))
				? urlDecode(params.get(AppConstants.KEY_FLAG_D_VALUE)) : "";

		String post = referrerStatus
				+ "," + referrerEnc
				+ "," + referrerFlag;

		String url = urlEncode(post);
		SharedPreferencesUtils.putString(AppConstants.KEY_TASK_STATE, url);

		return params;
	}

	/**
	 * Null or empty input returns "" so that missing map entries can be passed straight in. The
	 * one-argument encode uses the platform default charset.
	 */
	private String urlEncode(String data) {
		if (!TextUtils.isEmpty(data)) {
			return URLEncoder.encode(data);
		}
		return "";
	}

	/**
	 * Null or empty input returns "". A malformed percent escape makes URLDecoder throw
	 * IllegalArgumentException, which propagates out of getParams.
	 */
	private String urlDecode(String data) {
		if (!TextUtils.isEmpty(data)) {
			return URLDecoder.decode(data);
		}
		return "";
	}

	@Override
	public String getExtraHeader() {
		return AppConstants.TASK_NAME;
	}

	@Override
	public String getUrl() {
		return "https://collector.example/install";
	}

	@Override
	public boolean isEmptyResponseOk() {
		return true;
	}

	@Override
	public boolean allowNullParams() {
		return false;
	}

	@Override
	public boolean shouldRetry() {
		// A retry is allowed while getRetryCount() returns 0 through 5 and storage is ready; a
		// storage that is not ready stops retries at any count.
		return getRetryCount() < 6
				&& AnalysisController.getInstance().isStorageReady();
	}

	/**
	 * getInstallerPackageName returns null when no installer is recorded, which gives "0", as does
	 * any exception.
	 */
	private String getStoreFlag(Context context) {
		try {
			String store = context.getPackageManager().getInstallerPackageName(
					context.getPackageName());

			if (store != null) {
				if (store.equals("com.android.vending")) {
					return "1";
				}
			}

		} catch (Exception e) {
		}
		return "0";
	}

}
