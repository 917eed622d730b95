/*
 * Exposes Facebook SDK features to JS through its jsmethod_ methods: login, logout, current token,
 * user info, token refresh, four kinds of sharing, and app event logging. For login, it stores the
 * call context, registers a package-scoped broadcast receiver, and starts FBActivity with action
 * 0; the result comes back as a broadcast whose code the receiver turns into success, cancel or
 * error replies. For sharing, it stores the context in the static mCallBack and starts FBActivity
 * with actions 1 to 4, and FBActivity reads the parameters from and answers on that context
 * itself. Token, user info and refresh calls use the SDK directly, and those replies arrive
 * asynchronously. onClean unregisters the receiver.
 */
package com.dorrobex.uzfacebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookContentProvider;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Validate;
import com.facebook.login.LoginManager;
import com.facebook.resid.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzFacebook extends UZModule {

	/**
	 * Set by the constructor to the newest instance; FBActivity uses it to resolve JS paths into
	 * file paths.
	 */
	public static UzFacebook FACEBOOK;
	/**
	 * The context of the most recent login call; LoginReciver answers on it when the result
	 * broadcast arrives.
	 */
	private UZModuleContext mLoginCallBack;
	/**
	 * The context of the most recent share call, so a later share call replaces it; FBActivity
	 * reads its share parameters from this context and replies on it.
	 */
	public static UZModuleContext mCallBack;
	private LoginReciver mLoginReceiver;

	public UzFacebook(UZWebView webView) {
		super(webView);
		// Resource lookup and the SDK are both initialized here, with the application context,
		// before any jsmethod can run.
		UZResourcesIDFinder.init(context());
		FacebookSdk.sdkInitialize(context().getApplicationContext());
		FACEBOOK = this;
	}

	public void jsmethod_isInstalled(UZModuleContext context) {
		JSONObject ret = new JSONObject();
		try {
			// Replies once with {"installed": true or false} depending on whether the named
			// package is present on the device.
			boolean isInstalled = UZCoreUtil.appExist("com.facebook.katana");
			ret.put("installed", isInstalled);
			context.success(ret, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void jsmethod_login(UZModuleContext context) {
		mLoginCallBack = context;
		// The receiver is registered before the activity starts, so the result broadcast has a
		// listener; registReciver creates it only once per module instance.
		registReciver();

		JSONArray jsonArray = context.optJSONArray("permissions");
		ArrayList<String> permissions = new ArrayList<String>();
		// A given array is copied element by element with optString, and an empty array gives an
		// empty list; only a missing key falls back to the four default permissions.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				permissions.add(jsonArray.optString(i));
			}
		} else {
			permissions.add("public_profile");
			permissions.add("email");
			permissions.add("user_birthday");
			permissions.add("user_likes");
		}
		Intent intent = new Intent(context(), FBActivity.class);
		intent.putExtra("action", 0);
		intent.putStringArrayListExtra("permissions", permissions);
		context().startActivity(intent);
	}

	/**
	 * Logs out through the SDK and sends no reply to the JS call.
	 */
	public void jsmethod_logout(UZModuleContext context) {
		LoginManager.getInstance().logOut();
	}

	public void jsmethod_getCurrentToken(UZModuleContext context) {
		currentTokenCallBack(context);
	}

	public void jsmethod_getUserInfo(UZModuleContext context) {
		// The current token may be null; it is passed unchanged to the Graph "me" request.
		fetchUserInfo(context, AccessToken.getCurrentAccessToken());
	}

	public void jsmethod_refreshToken(final UZModuleContext context) {
		// Success replies only {"status":true}, without the refreshed token's details; failure
		// replies with code -1 and the exception's message.
		AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

			@Override
			public void OnTokenRefreshed(AccessToken accessToken) {
				refreshSuccessCallBack(context);
			}

			@Override
			public void OnTokenRefreshFailed(FacebookException exception) {
				refreshErrCallBack(context, exception);
			}
		});
	}

	public void jsmethod_shareLinked(UZModuleContext context) {

		// Each share method gives the host package name to FacebookContentProvider and Validate
		// before storing the context and starting FBActivity with its action number.
		String packageName = context().getPackageName();
		FacebookContentProvider.setPackageName(packageName);
		Validate.setPackageName(packageName);

		mCallBack = context;
		Intent intent = new Intent(context(), FBActivity.class);
		intent.putExtra("action", 1);
		context().startActivity(intent);
	}

	public void jsmethod_shareImage(UZModuleContext context) {

		String packageName = context().getPackageName();
		FacebookContentProvider.setPackageName(packageName);
		Validate.setPackageName(packageName);

		mCallBack = context;
		Intent intent = new Intent(context(), FBActivity.class);
		intent.putExtra("action", 2);
		context().startActivity(intent);
	}

	public void jsmethod_shareVideo(UZModuleContext context) {

		String packageName = context().getPackageName();
		FacebookContentProvider.setPackageName(packageName);
		Validate.setPackageName(packageName);

		mCallBack = context;
		Intent intent = new Intent(context(), FBActivity.class);
		intent.putExtra("action", 3);
		context().startActivity(intent);
	}

	public void jsmethod_shareMedia(UZModuleContext context) {

		String packageName = context().getPackageName();
		FacebookContentProvider.setPackageName(packageName);
		Validate.setPackageName(packageName);

		mCallBack = context;
		Intent intent = new Intent(context(), FBActivity.class);
		intent.putExtra("action", 4);
		context().startActivity(intent);
	}

	public void jsmethod_addEvent(UZModuleContext context) {
		String eventName = context.optString("eventName");
		// An empty or missing eventName logs nothing, and no reply is sent in either case.
		if (!TextUtils.isEmpty(eventName)) {
			AppEventsLogger.newLogger(context()).logEvent(eventName);
		}
	}

	/**
	 * Always replies with status true and isCancelled false. The token fields are added only when
	 * a current token exists, and the dates are formatted as "yyyy-MM-dd HH:mm:ss" in the device's
	 * default time zone.
	 */
	private void loginSuccessCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("isCancelled", false);
			AccessToken token = AccessToken.getCurrentAccessToken();
			if (token != null) {
				ret.put("token", token.getToken());
				ret.put("userId", token.getUserId());
				ret.put("appId", token.getApplicationId());
				JSONArray array = new JSONArray();
				for (String permission : token.getPermissions()) {
					array.put(permission);
				}
				ret.put("permissions", array);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String refreshDate = simpleDateFormat.format(token.getLastRefresh());
				String expirationDate = simpleDateFormat.format(token.getExpires());

				ret.put("refreshDate", refreshDate);
				ret.put("expirationDate", expirationDate);
			}
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same token fields as a login success, but flags the state with isLogin instead of
	 * status and isCancelled; with no token, the reply is just {"isLogin":false}.
	 */
	private void currentTokenCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			AccessToken token = AccessToken.getCurrentAccessToken();
			if (token != null) {
				ret.put("isLogin", true);
				ret.put("token", token.getToken());
				ret.put("userId", token.getUserId());
				ret.put("appId", token.getApplicationId());
				JSONArray array = new JSONArray();
				for (String permission : token.getPermissions()) {
					array.put(permission);
				}
				ret.put("permissions", array);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String refreshDate = simpleDateFormat.format(token.getLastRefresh());
				String expirationDate = simpleDateFormat.format(token.getExpires());

				ret.put("refreshDate", refreshDate);
				ret.put("expirationDate", expirationDate);
			} else {
				ret.put("isLogin", false);
			}
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cancelled login goes to the success callback with isCancelled true, not to the error
	 * callback.
	 */
	private void cancelCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("isCancelled", true);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Login errors always use code -1, with the message carried in the broadcast.
	 */
	private void errCallBack(UZModuleContext moduleContext, String msg) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", -1);
			err.put("msg", msg);
			moduleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void refreshSuccessCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void refreshErrCallBack(UZModuleContext moduleContext, FacebookException exception) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", -1);
			err.put("msg", exception.getMessage());
			moduleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Graph error replies with the SDK's own error code and message. Otherwise, a reply is sent
	 * only when the HTTP status is 200, and any other status sends nothing. Exceptions thrown
	 * inside the callback are logged and swallowed.
	 */
	private void fetchUserInfo(final UZModuleContext moduleContext, AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				try {
					if (response.getError() != null) {
						userInfoErrCallBack(moduleContext, response.getError().getErrorCode(), response.getError().getErrorMessage());
					} else if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
						userInfoCallBack(moduleContext, object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Bundle parameters = new Bundle();
		// These fields, including a large profile picture, are what appear under "result" in the
		// success reply.
		parameters.putString("fields", "id, name, link, first_name, last_name, email, birthday, picture.type(large), friends, hometown, friendlists, location");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void userInfoCallBack(UZModuleContext moduleContext, JSONObject object) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			ret.put("result", object);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void userInfoErrCallBack(UZModuleContext moduleContext, int errCode, String errMsg) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", errCode);
			err.put("msg", errMsg);
			moduleContext.error(ret, err, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A broadcast without "resultCode" defaults to -1 and is handled as an error; codes other than
	 * 0, 1 and -1 are ignored.
	 */
	private class LoginReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int resultCode = intent.getIntExtra("resultCode", -1);
			String msg = intent.getStringExtra("msg");
			switch (resultCode) {
			case 0:
				cancelCallBack(mLoginCallBack);
				break;
			case 1:
				loginSuccessCallBack(mLoginCallBack);
				break;
			case -1:
				errCallBack(mLoginCallBack, msg);
				break;
			default:
				break;
			}
		}
	}

	private void registReciver() {
		if (mLoginReceiver == null) {
			mLoginReceiver = new LoginReciver();
			IntentFilter intentFilter = new IntentFilter();
			// The filter action matches the one FBActivity.callBack sends. On API 33 and later the
			// receiver is registered as not exported, so only broadcasts from this app reach it.
			intentFilter.setPriority(1000);
			intentFilter.addAction(context().getPackageName() + ".fb");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context().registerReceiver(mLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context().registerReceiver(mLoginReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onClean() {
		super.onClean();
		Log.e("TAG", "onClean");

		// Clearing the field after unregistering lets a later login register a fresh receiver.
		if (mLoginReceiver != null) {
			context().unregisterReceiver(mLoginReceiver);
			mLoginReceiver = null;
		}
	}
}
