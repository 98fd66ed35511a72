/*
 * Sends the SDK's account requests as HTTP POSTs and turns each JSON reply into calls on a
 * LoginRequestCallback. The requests cover guest login and registration, account login, account
 * registration or binding, and Facebook, Google Play and Twitter login, bind and unbind. Each
 * login-style method builds its URL through URLConstant with LoginCenter.getGaid() and posts it
 * with HttpRequest. It then hands the reply to requestToDataJsonObject, which checks the reply,
 * reports any failure itself and returns null in that case. On a non-null result the method copies
 * gameGuestId into the result and calls onSuccess. Then, depending on the method, it updates the
 * shared LoginUserManager users (bind flags, social nicknames, saving) and sets LoginCenter's UI
 * refresh flag, while the unbind methods read only the success flag and error code.
 */
package com.fenbenix.sdk.account.business;

import android.content.Context;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.auth.RandomString;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;
import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoginRequest {

	/**
	 * Parses a raw response into a TokenRequestResult, or calls callback.onFail and returns null,
	 * so callers only need a null check and must not report the failure again. A reply such as
	 * {"success":false,"code":1001,"message":"x"} ends in onFail(new Throwable("x"), 1001). A
	 * success reply missing "data" or "gameGuest", or text that is not JSON, throws into the outer
	 * catch and is reported with the JSON-exception code.
	 */
	private static TokenRequestResult requestToDataJsonObject(String httpResult, LoginRequestCallback<TokenRequestResult> callback) {
		try {
			TokenRequestResult resultObject = new TokenRequestResult();
			JSONObject result = new JSONObject(httpResult);
			boolean success = result.optBoolean("success");
			// Stays 0 on the success path unless the product id check fails, and optInt also
			// yields 0 when an error reply has no "code".
			int code = 0;
			if (success) {
				JSONObject data = result.getJSONObject("data");
				JSONObject gameGuest = data.getJSONObject("gameGuest");
				String atoken = data.optString("atoken");
				resultObject.setAtoken(atoken);
				resultObject.setGuest(gameGuest);

				String signedRequest = "";
				// getString throws when the key is absent, so the value stays empty and the result
				// always carries a non-null signedRequest.
				try {
					signedRequest = data.getString("signedRequest");
				} catch (Exception ex) {
					// signedRequest is optional in the response
				}
				if (signedRequest != null && !signedRequest.equals("")) {
					resultObject.setSignedRequest(signedRequest);
				} else {
					resultObject.setSignedRequest("");
				}
				// The reply is accepted only when its gameGuest.pdtid equals the product id
				// configured in LoginCenter. A reply for another product is rejected with the
				// mismatch code even though the server reported success, and getString throws into
				// the JSON-exception path if pdtid is missing.
				if (gameGuest.getString("pdtid").equals(LoginCenter.getProductId())) {
					return resultObject;
				} else {
					Throwable throwable = new Throwable("mismatch product id");
					code = AASErrors.AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID;
					callback.onFail(throwable, code);
					return null;
				}
			} else {
				String message = result.optString("message");
				code = result.optInt("code");
				Throwable throwable = new Throwable(message);
				callback.onFail(throwable, code);
				return null;
			}
		} catch (Throwable throwable) {
			callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
			return null;
		}
	}

	/**
	 * Returns the part of the URL before the first '?', so "a/b?x=1" logs as "a/b". A URL with no
	 * '?' comes back unchanged, and null stays null so logging never throws here.
	 */
	private static String urlWithoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Copies the server's per-provider bind flags onto the login user as bind modes. The mapping
	 * is 2 for bindVid, 3 for bindFb, 4 for bindGoogle and 6 for bindTwitter, and these are the
	 * same mode numbers the social flows pass to findAccountByMode. A null argument makes it do
	 * nothing.
	 */
	private static void bindOther(JSONObject gameGuest, LoginUser loginUser) {
		if (gameGuest != null && loginUser != null) {
			try {
				loginUser.bindAccount(2, gameGuest.getBoolean("bindVid"));
				loginUser.bindAccount(3, gameGuest.getBoolean("bindFb"));
				loginUser.bindAccount(4, gameGuest.getBoolean("bindGoogle"));
				loginUser.bindAccount(6, gameGuest.getBoolean("bindTwitter"));
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	/**
	 * Logs in an existing guest identified by ggid and reports the parsed token result; the full
	 * URL is logged here, unlike the other methods.
	 */
	public static void guestLogin(final String ggid, final LoginRequestCallback<TokenRequestResult> callback) {

		String guestLoginApi = URLConstant.getGuestLoginApi(ggid, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness guestLogin url is " + guestLoginApi);
		HttpRequest.requestHttpByPost(guestLoginApi, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness guestLogin result is " + result);
				// The outer catch also covers a missing gameGuestId, which turns a valid reply
				// into onFail with the JSON-exception code before onSuccess is reached.
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							// onSuccess is delivered before the bind flags are copied, so the
							// caller's handler runs while the stored user still holds the previous
							// flags.
							callback.onSuccess(resultObject);
							// A guest login may happen with no account user loaded, in which case
							// no bind flags are stored and nothing is saved here.
							LoginUser loginUser = LoginUserManager.getAccountLoginUser();
							if (loginUser != null) {
								bindOther(gameGuest, loginUser);
							}
							// Set even when there is no account user, so the user manager UI is
							// asked to refresh after every successful guest login.
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}


	/**
	 * Registers a new guest, sending three validation headers with the request and handling the
	 * reply like guestLogin. Unlike guestLogin, it does not set the UI refresh flag.
	 */
	public static void guestRegist(final LoginRequestCallback<TokenRequestResult> callback) {

		String guestRegistApi = URLConstant.getGuestRegistApi(LoginCenter.getGaid());
		LogUtils.i("guest is ---" + guestRegistApi);
		RandomString randomString = new RandomString();
		// A fresh random UUID string is used for each call, so the chars, key and code headers
		// differ on every registration attempt. All three come from the same getValidates call and
		// are sent together.
		String vidValidateChars = UUID.randomUUID().toString();
		RandomString.Validate validates = randomString.getValidates(vidValidateChars);
		String vidValidateKey = validates.getKey().toString();
		String vidValidateCode = validates.getCode();
		Map<String, String> headerExtra = new HashMap<String, String>();
		headerExtra.put("Vid-validate-chars", vidValidateChars);
		headerExtra.put("Vid-validate-key", vidValidateKey);
		headerExtra.put("Vid-validate-code", vidValidateCode);
		// This overload of requestHttpByPost takes the extra header map, and the body is still
		// null as in the other calls.
		HttpRequest.requestHttpByPost(guestRegistApi, null, headerExtra, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							callback.onSuccess(resultObject);
							LoginUser loginUser = LoginUserManager.getAccountLoginUser();
							if (loginUser != null) {
								bindOther(gameGuest, loginUser);
							}
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}



	/**
	 * Logs in with account name and password, which go into the URL built by URLConstant. Only the
	 * part before '?' is logged.
	 */
	public static void accountLogin(String account, String password, final LoginRequestCallback<TokenRequestResult> callback) {

		String accountLoginApi = URLConstant.getAccountLoginApi(account, password, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness accountLogin url is " + urlWithoutQuery(accountLoginApi));
		HttpRequest.requestHttpByPost(accountLoginApi, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness accountLogin result is " + result);
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							// All three fields are read before onSuccess. A reply missing
							// isVerifiedEmail or verifyEmail throws from getBoolean or getString
							// and is reported as a JSON-exception failure instead of a success.
							String gameGuestId = gameGuest.getString("gameGuestId");
							boolean isVerifiedEmail = gameGuest.getBoolean("isVerifiedEmail");
							String verifyEmail = gameGuest.getString("verifyEmail");
							resultObject.setGgid(gameGuestId);
							resultObject.setVerifiedEmail(isVerifiedEmail);
							resultObject.setVerifyEmail(verifyEmail);
							callback.onSuccess(resultObject);
							LoginUser loginUser = LoginUserManager.getAccountLoginUser();
							if (loginUser != null) {
								bindOther(gameGuest, loginUser);
								// Users are saved only when an account user exists, and only after
								// bindOther has applied the new flags, so the saved copy includes
								// them.
								LoginUserManager.saveAccountUsers();
							}
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Registers a new account or binds one to the current guest, depending on the server; the
	 * reply is handled like accountLogin without the email fields.
	 */
	public static void accountRegistOrBind(String vid, String password, String email, final LoginRequestCallback<TokenRequestResult> callback) {

		String accountRegistOrBindApi = URLConstant.getAccountRegistOrBindApi(vid, password, email, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness accountRegistOrBind url is " + urlWithoutQuery(accountRegistOrBindApi));
		HttpRequest.requestHttpByPost(accountRegistOrBindApi, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness accountRegistOrBind result is " + result);
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							callback.onSuccess(resultObject);
							// Passes the user straight through, since bindOther skips a null user;
							// saveAccountUsers still runs either way.
							bindOther(gameGuest, LoginUserManager.getAccountLoginUser());
							LoginUserManager.saveAccountUsers();
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Logs in or binds with Facebook credentials; loginType and signedRequest are forwarded to
	 * URLConstant unchanged. After the common handling, the Facebook display name from the reply
	 * is stored as the nickname of the mode 3 account.
	 */
	public static void facebookSdkLoginOrBind(String facebookUserId, String facebookAccessToken, String loginType, String signedRequest, final LoginRequestCallback<TokenRequestResult> callback){
		String facebookLoginOrBindUrl = URLConstant.getFacebookLoginOrBindUrl(facebookUserId, facebookAccessToken, loginType, LoginCenter.getGaid(), signedRequest);
		LogUtils.i("HttpBusiness facebookSdkLoginOrBind url is " + urlWithoutQuery(facebookLoginOrBindUrl));
		HttpRequest.requestHttpByPost(facebookLoginOrBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness facebookSdkLoginOrBind result is " + result);
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							callback.onSuccess(resultObject);
							bindOther(gameGuest, LoginUserManager.getAccountLoginUser());

							// The raw reply is parsed a second time because TokenRequestResult
							// keeps only gameGuest, atoken and signedRequest, not the provider
							// block.
							JSONObject jsonObject = new JSONObject(result).getJSONObject("data");

							// optJSONObject returns null when the reply has no "facebook" block,
							// in which case the stored nickname is left as it was.
							JSONObject  fbData = jsonObject.optJSONObject("facebook");
							if (fbData != null) {
								String name = fbData.optString("name");
								// Mode 3 is the same mode that bindOther fills from bindFb, so the
								// name lands on the Facebook-linked account when one exists.
								Account account = LoginUserManager.getAccountLoginUser().findAccountByMode(3);
								if (account != null) {
									account.nickname = name;
								}
							}

							// Saving comes after both the bind flags and the nickname change, so
							// one save persists both.
							LoginUserManager.saveAccountUsers();
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Unbinds Facebook from the current user. On success it reports an empty string, saves users,
	 * requests a UI refresh and ends the Facebook SDK session.
	 */
	public static void facebookSdkUnBind(String facebookUserId, String facebookAccessToken, final LoginRequestCallback<String> callback){
		String facebookUnBindUrl = URLConstant.getFacebookUnBindUrl(facebookUserId, facebookAccessToken, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness facebookSdkUnBind url is " + urlWithoutQuery(facebookUnBindUrl));
		HttpRequest.requestHttpByPost(facebookUnBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness facebookSdkUnBind result is " + result);
				try {
					JSONObject resultObject = new JSONObject(result);
					boolean success = resultObject.optBoolean("success");
					if (success) {
						callback.onSuccess("");
						LoginUserManager.saveAccountUsers();
						LoginCenter.setFreshUserManagerUI(true);
						// unbind succeeded, so also log out of the Facebook SDK session
						facebookLogout(LoginCenter.getContext());

					} else {
						int code = resultObject.optInt("code");
						// Error replies pass a null Throwable, so a callback must not assume the
						// throwable is non-null; the code is 0 when the reply omits it.
						callback.onFail(null, code);
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}

			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}


	/**
	 * Logs out of the Facebook SDK's LoginManager and removes the stored Facebook success token
	 * from the SDK preferences file. The token is removed only when a non-empty value is stored.
	 */
	public static void facebookLogout(Context context) {
		LoginManager.getInstance().logOut();
		SpHelper spHelper = new SpHelper(context, Constants.SP_NAME);
		if (!spHelper.getString(Constants.SP_FACEBOOK_SUCCESS_TOKEN).equals("")) {
			spHelper.remove(Constants.SP_FACEBOOK_SUCCESS_TOKEN);
		}
	}

	/**
	 * Logs in or binds with a Google Play ID token for the given ggid. After the common handling,
	 * the Google email from the reply is stored as the nickname of the mode 4 account.
	 */
	public static void googlePlaySdkLoginOrBind(String ggid, String idToken, final LoginRequestCallback<TokenRequestResult> callback) {
		String googleLoginOrBindUrl = URLConstant.getGooglePlayLoginOrBindUrl(ggid, idToken, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness googlePlaySdkLoginOrBind url is " + urlWithoutQuery(googleLoginOrBindUrl));
		HttpRequest.requestHttpByPost(googleLoginOrBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness googlePlaySdkLoginOrBind result is " + result);
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							callback.onSuccess(resultObject);
							bindOther(gameGuest, LoginUserManager.getAccountLoginUser());

							JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
							JSONObject  googleData = jsonObject.optJSONObject("google");
							if (googleData != null) {
								// The nickname comes from the "email" field here, unlike the
								// Facebook and Twitter flows, which read "name"; optString yields
								// an empty string if the field is absent.
								String name = googleData.optString("email");
								// Mode 4 matches the bindGoogle flag set by bindOther.
								Account account = LoginUserManager.getAccountLoginUser().findAccountByMode(4);
								if (account != null) {
									account.nickname = name;
								}
							}

							LoginUserManager.saveAccountUsers();
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Unbinds Google Play using ggid and atoken. On success it reports an empty string and saves
	 * users, but it neither sets the UI refresh flag nor signs out of any Google SDK session.
	 */
	public static void googlePlaySdkUnbind(String ggid, String atoken, final LoginRequestCallback<String> callback) {
		String googleUnBindUrl = URLConstant.getGooglePlayUnBindUrl(ggid, atoken,LoginCenter.getGaid());
		LogUtils.i("HttpBusiness googlePlaySdkUnbind url is " + urlWithoutQuery(googleUnBindUrl));
		HttpRequest.requestHttpByPost(googleUnBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness googlePlaySdkUnbind result is " + result);
				try {
					JSONObject resultObject = new JSONObject(result);
					boolean success = resultObject.optBoolean("success");
					if(success){
						callback.onSuccess("");
						LoginUserManager.saveAccountUsers();

					} else {
						int code = resultObject.optInt("code");
						// Same contract as the Facebook unbind: a null Throwable plus the server's
						// code, or 0 when the code is missing.
						callback.onFail(null, code);
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Logs in or binds with Twitter consumer and user credentials for the given ggid, all
	 * forwarded to URLConstant. After the common handling, the Twitter name from the reply is
	 * stored as the nickname of the mode 6 account.
	 */
	public static void twitterLoginOrBind(String consumerKey, String consumerSecret, String twitterToken, String twitterSecret,
										  String ggid,final LoginRequestCallback<TokenRequestResult> callback){
		String twitterLoginOrBindUrl = URLConstant.getTwitterLoginOrBindUrl(consumerKey, consumerSecret, twitterToken, twitterSecret, ggid, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness twitterLoginOrBind url is " + urlWithoutQuery(twitterLoginOrBindUrl));
		HttpRequest.requestHttpByPost(twitterLoginOrBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness twitterLoginOrBind result is " + result);
				try {
					TokenRequestResult resultObject = requestToDataJsonObject(result, callback);
					if (resultObject != null) {
						JSONObject gameGuest = resultObject.getGuest();
						if (gameGuest != null) {
							resultObject.setGgid(gameGuest.getString("gameGuestId"));
							callback.onSuccess(resultObject);
							bindOther(gameGuest, LoginUserManager.getAccountLoginUser());

							JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
							JSONObject  twitterData = jsonObject.optJSONObject("twitter");
							if (twitterData != null) {
								String name = twitterData.optString("name");
								// Mode 6 matches the bindTwitter flag set by bindOther, so the
								// name goes to the Twitter-linked account if one exists.
								Account account = LoginUserManager.getAccountLoginUser().findAccountByMode(6);
								if (account != null) {
									account.nickname = name;
								}
							}

							LoginUserManager.saveAccountUsers();
							LoginCenter.setFreshUserManagerUI(true);
						}
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}

	/**
	 * Unbinds Twitter using ggid and atoken, with the same reply handling as googlePlaySdkUnbind:
	 * it saves users on success and does not set the UI refresh flag.
	 */
	public static void twitterUnbind(String ggid, String atoken, final LoginRequestCallback<String> callback) {
		String twitterUnBindUrl = URLConstant.getTwitterUnBindUrl(ggid, atoken, LoginCenter.getGaid());
		LogUtils.i("HttpBusiness twitterUnbind url is " + urlWithoutQuery(twitterUnBindUrl));
		HttpRequest.requestHttpByPost(twitterUnBindUrl, null, new HttpCallback<String>(){
			@Override
			public void onResponseSuccess (String result) {
				LogUtils.i("HttpBusiness twitterUnbind result is " + result);
				try {
					JSONObject resultObject = new JSONObject(result);
					boolean success = resultObject.optBoolean("success");
					if(success){
						callback.onSuccess("");
						LoginUserManager.saveAccountUsers();

					} else {
						int code = resultObject.optInt("code");
						// A reply that is valid JSON but lacks "success" counts as failure,
						// because optBoolean yields false.
						callback.onFail(null, code);
					}
				} catch (Throwable throwable) {
					callback.onFail(throwable, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
				}
			}

			@Override
			public void onResponedFail(Throwable throwable, int code) {
				callback.onFail(throwable, code);
			}
		});
	}


}
