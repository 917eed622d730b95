/*
 * Runs one Facebook SDK login or share operation in a short-lived activity and then finishes, with
 * the operation chosen by the integer "action" extra from UzFacebook. Login results go back as a
 * broadcast scoped to the app's own package, which UzFacebook's receiver turns into module
 * callbacks. Share operations read their parameters from the static UzFacebook.mCallBack and
 * answer on it directly, so UzFacebook must set that field before starting the activity. Every SDK
 * dialog delivers its outcome through onActivityResult, which forwards it to mCallbackManager,
 * where the callback registered by the running operation picks it up.
 */
package com.dorrobex.uzfacebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBActivity extends Activity {

	/**
	 * Created by login or by the first share method that runs, and used by onActivityResult to
	 * route SDK results to whichever callback was registered on it.
	 */
	private CallbackManager mCallbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra defaults to 0, so a launch without "action" runs login; values outside 0
		// to 4 match no case and start nothing.
		int action = intent.getIntExtra("action", 0);
		switch (action) {
		case 0:
			// This list is filled by UzFacebook.jsmethod_login, either from the JS "permissions"
			// array or from its default set.
			List<String> permissions = intent.getStringArrayListExtra("permissions");
			login(permissions);
			break;
		case 1:
			shareLinked();
			break;
		case 2:
			shareImage();
			break;
		case 3:
			shareVideo();
			break;
		case 4:
			shareMedia();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code goes to the callback manager, which passes the result to the
		// registered login or share callback.
		switch (requestCode) {
		default:
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void login(List<String> permissions) {
		// The SDK is initialized before the callback manager is created and before LoginManager is
		// used.
		FacebookSdk.sdkInitialize(FBActivity.this);
		mCallbackManager = CallbackManager.Factory.create();

		// The codes passed to callBack are 1 for success, 0 for cancel and -1 for error;
		// UzFacebook.LoginReciver maps these same values onto its module callbacks.
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				callBack(1, null);
			}

			@Override
			public void onCancel() {
				// Before reporting the cancel, every cookie in the app's WebView cookie store is
				// removed and the change is synced.
				CookieSyncManager.createInstance(getApplicationContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				CookieSyncManager.getInstance().sync();

				callBack(0, null);
			}

			@Override
			public void onError(FacebookException exception) {
				callBack(-1, exception);
			}
		});

		// Starts the SDK login UI; the outcome comes back through onActivityResult and then the
		// callback registered above.
		LoginManager.getInstance().logInWithReadPermissions(this, permissions);
	}

	public void shareLinked() {
		// The manager is created only if login has not already created it in this activity
		// instance.
		if (mCallbackManager == null) {
			FacebookSdk.sdkInitialize(FBActivity.this);
			mCallbackManager = CallbackManager.Factory.create();
		}

		// These values come from the JS call context that UzFacebook.jsmethod_shareLinked stored
		// before starting this activity.
		String url = UzFacebook.mCallBack.optString("url");
		String imgUrl = UzFacebook.mCallBack.optString("imgUrl");
		String title = UzFacebook.mCallBack.optString("title");
		String description = UzFacebook.mCallBack.optString("description");
		String quote = UzFacebook.mCallBack.optString("quote");

		ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url))
				.setImageUrl(Uri.parse(imgUrl)).setContentTitle(title).setContentDescription(description)
				.setQuote(quote).build();

		ShareDialog shareDialog = new ShareDialog(this);
		// Each share method reports the same way: success gives status true, cancel gives error
		// code -100, and an SDK error gives code -1 with its message. Each of these paths finishes
		// the activity.
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				shareCallBack(UzFacebook.mCallBack);
			}

			@Override
			public void onCancel() {
				shareErrCallBack(UzFacebook.mCallBack, -100, null);
			}

			@Override
			public void onError(FacebookException exception) {
				shareErrCallBack(UzFacebook.mCallBack, -1, exception);
			}
		});
		shareDialog.show(linkContent);
	}

	public void shareImage() {
		if (mCallbackManager == null) {
			FacebookSdk.sdkInitialize(FBActivity.this);
			mCallbackManager = CallbackManager.Factory.create();
		}

		String imgPath = UzFacebook.mCallBack.optString("path");
		String caption = UzFacebook.mCallBack.optString("caption");
		// The JS-side path is resolved to a real file path through the module instance before the
		// bitmap is loaded from it.
		String realPath = UzFacebook.FACEBOOK.makeRealPath(imgPath);
		Bitmap image = UZUtility.getLocalImage(realPath);

		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).setCaption(caption).build();
		SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				shareCallBack(UzFacebook.mCallBack);
			}

			@Override
			public void onCancel() {
				shareErrCallBack(UzFacebook.mCallBack, -100, null);
			}

			@Override
			public void onError(FacebookException exception) {
				shareErrCallBack(UzFacebook.mCallBack, -1, exception);
			}
		});
		shareDialog.show(photoContent);
	}

	public void shareVideo() {
		if (mCallbackManager == null) {
			FacebookSdk.sdkInitialize(FBActivity.this);
			mCallbackManager = CallbackManager.Factory.create();
		}

		String url = UzFacebook.mCallBack.optString("url");

		// The "url" value is used as the video's local Uri, not as a remote link.
		ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(Uri.parse(url)).build();
		ShareVideoContent videoContent = new ShareVideoContent.Builder().setVideo(shareVideo).build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				shareCallBack(UzFacebook.mCallBack);
			}

			@Override
			public void onCancel() {
				shareErrCallBack(UzFacebook.mCallBack, -100, null);
			}

			@Override
			public void onError(FacebookException exception) {
				shareErrCallBack(UzFacebook.mCallBack, -1, exception);
			}
		});
		shareDialog.show(videoContent);
	}

	public void shareMedia() {
		if (mCallbackManager == null) {
			FacebookSdk.sdkInitialize(FBActivity.this);
			mCallbackManager = CallbackManager.Factory.create();
		}

		ShareMediaContent.Builder mediaBuilder = new ShareMediaContent.Builder();

		// Each element must be an object with "path" and "caption". Images are added before
		// videos, so the shared media list holds all images first and then all videos.
		JSONArray jsonArray = UzFacebook.mCallBack.optJSONArray("images");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				String path = jsonArray.optJSONObject(i).optString("path");
				String caption = jsonArray.optJSONObject(i).optString("caption");

				SharePhoto image = new SharePhoto.Builder().setBitmap(getBitmap(path)).setCaption(caption).build();
				mediaBuilder.addMedium(image);
			}
		}

		JSONArray videosArray = UzFacebook.mCallBack.optJSONArray("videoUrls");
		if (videosArray != null && videosArray.length() > 0) {
			for (int i = 0; i < videosArray.length(); i++) {
				// "videoUrls" is read as a plain array of strings, each one parsed as a local
				// video Uri.
				String url = videosArray.optString(i);

				ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.parse(url)).build();
				mediaBuilder.addMedium(video);
			}
		}
		ShareMediaContent mediaContent = mediaBuilder.build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				shareCallBack(UzFacebook.mCallBack);
			}

			@Override
			public void onCancel() {
				shareErrCallBack(UzFacebook.mCallBack, -100, null);
			}

			@Override
			public void onError(FacebookException exception) {
				shareErrCallBack(UzFacebook.mCallBack, -1, exception);
			}
		});
		shareDialog.show(mediaContent);
	}

	/**
	 * The broadcast action is the package name plus ".fb", which matches the filter in
	 * UzFacebook.registReciver, and setPackage keeps delivery inside this app. "msg" is added only
	 * for code -1. The activity finishes right after sending.
	 */
	private void callBack(int resultCode, FacebookException exception) {
		Intent intent = new Intent();
		intent.putExtra("resultCode", resultCode);
		if (resultCode == -1) {
			intent.putExtra("msg", exception.getMessage());
		}
		intent.setAction(getPackageName() + ".fb");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		finish();
	}

	/**
	 * Resolves the path as shareImage does and decodes it. It returns null if the stream cannot be
	 * opened or the decode fails, logs any IOException, and closes the stream whenever one was
	 * opened.
	 */
	private Bitmap getBitmap(String path) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = UZUtility.guessInputStream(UzFacebook.FACEBOOK.makeRealPath(path));
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Answers {"status":true}. finish is inside the try block, so the activity closes only if
	 * building the JSON succeeds.
	 */
	private void shareCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			moduleContext.success(ret, false);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A cancel, for example, yields ret {"status":false} and err {"code":-100}; "msg" is included
	 * only when an exception is given.
	 */
	private void shareErrCallBack(UZModuleContext moduleContext, int errCode, FacebookException exception) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			err.put("code", errCode);
			if (exception != null) {
				err.put("msg", exception.getMessage());
			}
			moduleContext.error(ret, err, false);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
