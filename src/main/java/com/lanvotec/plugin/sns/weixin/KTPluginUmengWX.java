/*
 * Plugs WeChat sharing, through the Umeng social SDK, into the KT plugin framework. It reports its
 * name, icon, category and properties from WeixinResources, checks that the app is set up for
 * sharing, and posts a share to one WeChat friend or to the friends circle. onCreate must run
 * first, because it loads resources, records integration errors and creates the UMSocialService
 * and app id that later calls use. A post goes through postStatus, checkAvailability,
 * checkSettings, then shareToWeixin, which shrinks any image through loadImageBytes and
 * compressToLimit before calling directShare. Errors reach the callback as KTPluginError with code
 * 11001, 11002, 11003 or 10001.
 */
package com.lanvotec.plugin.sns.weixin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.weixin.resource.WeixinResources;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KTPluginUmengWX extends KTPluginSnsBase {

	/**
	 * 友盟社会化服务的描述符
	 */
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Manifest meta-data keys that must be non-empty; checkSettings lists each missing one in its
	 * failure reason, one per line.
	 */
	private static final String[] requiredMetaDataKeys = new String[] {"WEIXIN_APPID", "UMENG_APPKEY"};

	/**
	 * Handed to SysUtils.checkPerssion; any permission it reports as missing is appended to the
	 * 11002 failure reason.
	 */
	private static final String[] requiredPermissions = new String[] {
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.INTERNET", 
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION"
	};
	
	/**
	 * hasActivity matches this as a suffix, so any declared activity whose name ends with this
	 * string passes.
	 */
	private static final String[] requiredActivities = new String[] {
		".wxapi.WXEntryActivity"
	};


	/**
	 * Obtained in onCreate under DESCRIPTOR; shareToWeixin replaces its SSO handler and share
	 * media on every post, so the last post's settings stay on it.
	 */
	private UMSocialService socialService;
	
	/**
	 * Static so that KTPluginUmengWXActivity can report its share result here; that activity sets
	 * it back to null after each completion.
	 */
	public static KTPluginExecutor.Callback sSSOCallback = null;
	
	/**
	 * Read from the WEIXIN_APPID meta-data in onCreate; it may be empty when that key is missing,
	 * a case checkSettings reports.
	 */
	private String wxAppId;
	
	/**
	 * Built on the first property call and reused after that.
	 */
	private HashMap<String, Object> properties;
	
	/**
	 * Computed once in onCreate with no callback, so it holds every settings problem found at that
	 * time rather than stopping at the first.
	 */
	private ArrayList<KTPluginError> integrationErrors;
	
	static String getPluginName(Context context) {
		return context.getString(WeixinResources.string.plugin_name);
	}

	@Override
	public void onCreate(Context context) {
		
		// Resource ids must be loaded before checkSettings and the getters read WeixinResources.
		WeixinResources.init(context);
		
		// A null callback makes checkSettings run all three checks without reporting anything; the
		// list is kept for integrationError.
		integrationErrors = checkSettings(context, null);		
		
		socialService = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
		
		wxAppId = SysUtils.getMetaData(context, "WEIXIN_APPID");
	}

	@Override
	public String getCategory(Context context) {
		return context.getString(WeixinResources.string.plugin_category);
	}

	@Override
	public String getName(Context context) {
		return getPluginName(context);
	}
	
	@Override
	public int getPriority(Context context) {
		return context.getResources().getInteger(WeixinResources.integer.priority);
	}
	
	@Override
	public String getVersion(Context context) {
		return context.getString(WeixinResources.string.plugin_version);
	}
	
	@Override
	public Object property(Context context, String key) {
		// Keys other than region, image.type and image.path.type return null.
		if (properties == null) {
			properties = new HashMap<String, Object>();
			properties.put("region", "China");
			properties.put("image.type", context.getString(WeixinResources.string.image_type));
			properties.put("image.path.type", context.getString(WeixinResources.string.image_path_type));
		}
		return properties.get(key);
	}

	@Override
	public String localizedName(Context context) {
		return localizedName(context, null, null);
	}
	
	@Override
	public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> params) {
		// Returns the list from onCreate; settings changed after that are not rechecked here.
		return integrationErrors;
	}
	

	@Override
	public String localizedName(Context context, HashMap params, final KTPluginExecutor.Callback callback) {

		if (context == null)
			return null;
		
		// With no params, the friends-circle target string itself is returned.
		if (params == null)
			return context.getResources().getString(WeixinResources.string.target_friends_group);

		Resources res = context.getResources();
		String target = null;

		// 取出分享目标参数
		if (params.containsKey("target")) {
			target = (String) params.get("target");
		} else {
			target = res.getString(WeixinResources.string.target_friends_group);
		}

		// 取出分享目标类型
		String strWeixin = res.getString(WeixinResources.string.target_weixin);

		// Only an exact match with the WeChat target string selects the friend name; a missing
		// target key or any other value gives the friends-circle name.
		if (strWeixin.equals(target)) {
			return context.getResources().getString(WeixinResources.string.name_weixin);
		}

		return context.getResources().getString(WeixinResources.string.name_friends_group);
	}

	@Override
	public String region(Context context, HashMap params, final KTPluginExecutor.Callback callback) {
		
		return context.getString(WeixinResources.string.plugin_region);
	}
	
	@Override
	public String[] shareableTargets(Context context, HashMap params, final KTPluginExecutor.Callback callback) {
		
		if (context == null)
			return null;
		
		return context.getResources().getStringArray(WeixinResources.array.shareable_targets);
	}
	
	@Override
	public Drawable localizedIcon(Context context, HashMap params, final KTPluginExecutor.Callback callback) {
		
		if (context == null) {
			return null;
		}
				
		if (params == null) {
			return context.getResources().getDrawable(WeixinResources.drawable.icon_friends_group);
		}

		Resources res = context.getResources();
		String target = null;
		if (params.containsKey("target")) {
			target = (String) params.get("target");
		} else {
			target = res.getString(WeixinResources.string.target_friends_group);
		}

		// 取出分享目标类型
		String strWeixin = res.getString(WeixinResources.string.target_weixin);

		// Same target rule as localizedName: an exact WeChat match gives the friend icon, and
		// anything else gives the circle icon.
		if (strWeixin.equals(target)) {
			return context.getResources().getDrawable(WeixinResources.drawable.icon_weixin);
		}

		return context.getResources().getDrawable(WeixinResources.drawable.icon_friends_group);
	}

	@Override
	public KTSNSAccount account(Context context, HashMap params, final KTPluginExecutor.Callback callback) {

		// No account is kept for WeChat, so this returns null.
		return null;
	}

	@Override
	public boolean checkAvailability(Context context, HashMap params, final KTPluginExecutor.Callback callback) {

		if (context == null) {
			return false;
		}

		// The network check only takes effect when a callback is given; with a null callback an
		// offline device goes on to the settings check.
		if (!SysUtils.isNetworkAvailable(context) && callback != null) {
			String description = context.getString(WeixinResources.string.error_network_description);
			String failureReason = context.getString(WeixinResources.string.error_network_reason);
			String recoverySuggestion = context.getString(WeixinResources.string.error_network_suggestion);

			KTPluginError ktError = new KTPluginError(11001,
					description, failureReason, recoverySuggestion, context);
			KTPluginExecutor.dispatchExecutionFailure(callback, ktError);			
			return false;
		}
		
		// Passing the callback makes checkSettings stop and report at the first failing check,
		// with code 11002.
		if (!checkSettings(context, callback).isEmpty()) {
			return false;
		}

		// A new handler is built on each call only to ask whether the WeChat client is installed;
		// it uses the app id read in onCreate.
		@SuppressWarnings("rawtypes")
		UMWXHandler wxHandler = new UMWXHandler(context, wxAppId);
		
		if (!wxHandler.isClientInstalled()) {
			String description = context.getString(WeixinResources.string.error_client_description);
			String failureReason = context.getString(WeixinResources.string.error_client_reason);
			String recoverySuggestion = context.getString(WeixinResources.string.error_client_suggestion);

			// The missing-client case reuses code 11001 and differs from the network case only in
			// its strings.
			KTPluginError ktError = new KTPluginError(11001,
					description, failureReason, recoverySuggestion, context);
			if (callback != null) {
				KTPluginExecutor.dispatchExecutionFailure(callback, ktError);				
			}
			return false;
		}
		
		
		return true;
	}

	/**
	 * 检查清单Activity声明
	 * 
	 * @param context
	 * @param activityName
	 * @return 某Activity是否已在清单中声明
	 */
	private boolean hasActivity(Context context, String activityName) {
		
		String packageName = context.getPackageName();
		try {
			Log.v("KTPluginUmengWX", packageName);
			
			PackageManager pm = context.getPackageManager();
            // GET_ACTIVITIES fills pi.activities with the activities this package declares.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pi.activities;
            
            for (ActivityInfo activityInfo : activities) {
            	Log.v("KTPluginUmengWX", activityInfo.name);
            	
            	// Suffix match, so a name such as a.b.wxapi.WXEntryActivity satisfies
            	// .wxapi.WXEntryActivity.
            	if (activityName != null && activityInfo.name.endsWith(activityName)) {
            		return true;
            	}
			}
            
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the method falls through and reports the
			// activity as missing.
			KTLog.e("KTPluginUmengWX", "checkActivity NameNotFoundException: " + packageName);
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 发布分享
	 * 
	 * @param context
	 * @param params
	 * <li>title - 标题
	 * <li>content - 正文内容
	 * <li>image - 附带图片, 可为 String, Bitmap, byte[]
	 * <li>url - 跳转超链接
	 * <li>target - 分享目标, 与微信目标字符串相同时分享给好友, 否则分享到朋友圈
	 * @param callback
	 * @return 可用性检查未通过或缩略图无法生成(11003)时返回 false
	 */
	@Override
	public boolean postStatus(Context context, HashMap params, final KTPluginExecutor.Callback callback) {

		// The callback receives any network, settings or client error here, and false stops the
		// post before any share content is built.
		if (!checkAvailability(context, null, callback))
			return false;

		KTLog.d("KTPluginUmengWX", "KTPluginShareSdk.postStatus");

		// True means the share was handed to the SDK; its outcome arrives later through the
		// callback.
		if (!shareToWeixin(context, params, callback))
			return false;

		return true;
	}
	
	/**
	 * Implement Weixin sharing with the UMSocial way...
	 */
	private boolean shareToWeixin(final Context context, HashMap params, final KTPluginExecutor.Callback callback) {
		
		Resources res = context.getResources();
		
		// 取出分享目标类型
		String strWeixin = res.getString(WeixinResources.string.target_weixin);

		// A null or absent target takes the friends-circle branch, because equals on the WeChat
		// string is then false.
		String target = (String) params.get("target");

		String mTitle = (String) params.get("title");
		String mContent = (String) params.get("content");
		String mUrl = (String) params.get("url");
		Object mImage = params.get("image");
		
		KTLog.d("KTPluginUmengWX", "mWXAppId: " + wxAppId + " title: " + mTitle + " content: " + mContent + " url: " + mUrl + " image: " + mImage);
		
		SHARE_MEDIA shareMedia = null;
		
		// 微信好友分享...
		if (strWeixin.equals(target)) {
			
			KTLog.d("KTPluginUmengWX", "weixin share");
			
			// 添加微信平台
			@SuppressWarnings("rawtypes")
			UMWXHandler wxHandler = new UMWXHandler(context, wxAppId);
			wxHandler.addToSocialSDK();
			wxHandler.setTitle(mTitle);
			
			// The shared service keeps this handler in its config until the next post replaces it.
			socialService.getConfig().setSsoHandler(wxHandler);
			
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			
			weixinContent.setTitle(mTitle);
			weixinContent.setShareContent(mContent);
			weixinContent.setTargetUrl(mUrl);
			
			if (mImage != null) {
				// Image loading can itself dispatch a failure to the callback when the image
				// cannot be reduced below the size limit. The share then stops there.
				byte[] thumb = loadImageBytes(context, mImage, callback);
				if (thumb != null && thumb.length <= 0)
					return false;
				// A null thumb leaves the content without image media, and the share still goes
				// out with title, text and link.
				if (thumb != null)
					weixinContent.setShareMedia(new UMImage(context, thumb));
			}
			
			socialService.setShareMedia(weixinContent);
			
			shareMedia = SHARE_MEDIA.WEIXIN;
		}
		// 朋友圈
		else {
			
			KTLog.d("KTPluginUmengWX", "weixin group share...");
			
			// 添加微信朋友圈
			@SuppressWarnings("rawtypes")
			UMWXHandler wxCircleHandler = new UMWXHandler(context, wxAppId);
			// setToCircle marks this handler for the friends circle instead of a single friend.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.setTitle(mTitle);
			
			socialService.getConfig().setSsoHandler(wxCircleHandler);
			
			CircleShareContent circleContent = new CircleShareContent();
			circleContent.setTitle(mTitle);
			circleContent.setShareContent(mContent);
			circleContent.setTargetUrl(mUrl);
			
			if (mImage != null) {
				// Same rule as the friend branch: an empty array means loadImageBytes has already
				// sent error 11003, so the post stops.
				byte[] thumb = loadImageBytes(context, mImage, callback);
				if (thumb != null && thumb.length <= 0)
					return false;
				if (thumb != null)
					circleContent.setShareMedia(new UMImage(context, thumb));
			}
			
			socialService.setShareMedia(circleContent);
			
			shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
		}

		// The outcome of the share reaches the callback only through this listener.
		socialService.directShare(context, shareMedia, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				
				// Only code 200 with an entity counts as success; any other code is passed on as
				// error 10001, with the code in its description.
				if (eCode == 200 && entity != null) {
					KTLog.d("KTPluginUmengWX", "Share success SHARE_MEDIA: " + platform + " | code: " + eCode + " | content: " + entity.getShareContent());
					
					KTPluginExecutor.dispatchExecutionSuccess(callback, entity.getShareContent());
					
				} else {
					KTLog.e("KTPluginUmengWX", "Share fail. error code: " + eCode);
					KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(
							10001,
							"code: " + eCode, "", "", context));
				}
			}
		});

		return true;
	}
	
	/**
	 * Turns a String path, Bitmap or byte[] into JPEG bytes for the share thumbnail. An empty
	 * result means the image could not be shrunk below 32768 bytes and error 11003 has already
	 * been sent to the callback.
	 */
	private static final byte[] loadImageBytes(Context context, Object mImage, final KTPluginExecutor.Callback callback) {
		
		// Thumb image Bitmap
		Bitmap imageBitmap = null;
		
		if (mImage instanceof String) {
			String path = (String) mImage;
			
			// 按路径加载图片
			if (!TextUtils.isEmpty(path)) {
				// Each source kind is reduced with 128 by 128 bounds before JPEG encoding.
				imageBitmap = BitmapUtil.optimizeBitmap(path, 128, 128);
			} else {
				KTLog.d("KTPluginUmengWX", "image null");
			}
			
		} else if (mImage instanceof Bitmap) {
			imageBitmap = BitmapUtil.optimizeBitmap((Bitmap)mImage, 128, 128);
			
		} else if (mImage instanceof byte[]) {
			imageBitmap = BitmapUtil.optimizeBitmap((byte[])mImage, 128, 128);
		}
		
		// 微信32K限制
		byte[] result = compressToLimit(BitmapUtil.bitmapToJpeg(imageBitmap), 32 * 1024);
		
		KTLog.e("KTPluginUmengWX", "WeiXin Share(Size): " + (result.length / 1024));

		// An empty array is what compressToLimit returns when all ten quality steps stayed at or
		// above the limit.
		if (result != null && result.length <= 0) {
			if (callback != null) {
				String localizedDescription = context
						.getString(WeixinResources.string.error_image_description);
				String recoverySuggestion = context
						.getString(WeixinResources.string.error_image_suggestion);
				KTLog.e("KTPluginUmengWX", localizedDescription + " " + recoverySuggestion);
				KTPluginExecutor.dispatchExecutionFailure(callback,
						new KTPluginError(
								11003,
								localizedDescription, localizedDescription,
								recoverySuggestion, context));
			}
		}
		
		return result;
	}
	
	/**
	 * Returns buffer unchanged when it is under limit. Otherwise it decodes the buffer and
	 * re-encodes it as JPEG at falling quality until the output is below limit, returning an empty
	 * array if every try fails.
	 */
	private static final byte[] compressToLimit(byte[] buffer, final int limit) {

		boolean completed = false;
		
		KTLog.d("KTPluginUmengWX", "cur Size = " + (buffer.length / 1024) + " KB");
		
		if (buffer != null && buffer.length >= limit) {
			
			ByteArrayOutputStream thumbBaos = new ByteArrayOutputStream();
			
			final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			
			// 按0.8的倍数降低JPEG质量,最多尝试10次,都超限时结果为空
			int factorNumber = 1;
			while (!completed && factorNumber <= 10) {
				
				// Worked values: factor 1 gives 80, 2 gives 64, 3 gives 51 after truncation, and
				// 10 gives 10, so quality falls from 80 to 10.
				int quality = (int) (100 * Math.pow(0.8, factorNumber));
				
				KTLog.d("KTPluginUmengWX", "quality = " + quality);
				
				// Each pass writes into the same stream, which is why a failed pass must reset it
				// before the next one.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, thumbBaos);
				
				KTLog.d("KTPluginUmengWX", "WeiXin Thumb Size = " + (thumbBaos.toByteArray().length / 1024) + " KB");
				
				if (thumbBaos != null) {
					if (thumbBaos.size() < limit) {
						completed = true;
						break;
					} else {
						// After the tenth reset the stream stays empty, and that empty stream
						// becomes the returned result.
						thumbBaos.reset();
						factorNumber++;
					}
				}
			}
			
			if (thumbBaos != null) {
				byte[] result = thumbBaos.toByteArray();
				// The decoded bitmap is local to this method, so it is recycled before the bytes
				// are returned.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return result;
			}
		}

		return buffer;
	}
	
	@Override
	public void clearAuthorization(Context context, HashMap params, final KTPluginExecutor.Callback callback) {
	}
	
	/**
	 * Runs three checks in order: meta-data, the WXEntryActivity declaration, then permissions,
	 * and each failure yields an 11002 error. With a callback it reports the first failure and
	 * returns, skipping the later checks; with null it collects every failure.
	 */
	private ArrayList<KTPluginError> checkSettings(final Context context, final KTPluginExecutor.Callback callback) {

		KTLog.d("KTPluginUmengWX", "checkUmengSetting...");

		ArrayList<KTPluginError> integrationErrors = new ArrayList<KTPluginError>();

		// 检查 Meta Data 是否设置
		String nothingMetaDatas = "";
		for (String key : requiredMetaDataKeys) {
			if (TextUtils.isEmpty(SysUtils.getMetaData(context, key))) {
				// Each missing key is appended on its own line, so the reason lists all of them.
				nothingMetaDatas += key + "\n";
			}
		}

		if (!TextUtils.isEmpty(nothingMetaDatas)) {
			String description = context
					.getString(WeixinResources.string.error_metadata_description);
			String failureReason = context
					.getString(WeixinResources.string.error_metadata_reason);
			String recoverySuggestion = context
					.getString(WeixinResources.string.error_metadata_suggestion);

			KTPluginError ktError = new KTPluginError(
					11002,
					description, failureReason + nothingMetaDatas,
					recoverySuggestion, context);

			integrationErrors.add(ktError);
			if (callback != null) {
				// Calls the callback directly, not through
				// KTPluginExecutor.dispatchExecutionFailure as the other error paths do.
				callback.onExecutionFailure(ktError);
				return integrationErrors;
			}
		}
		
		// 检查是否缺少清单Activity声明
		String missActivitys = "";
		for (String key : requiredActivities) {
			if (!hasActivity(context, key)) {
				missActivitys += key + "\n";
			}
		}
		
		if (!TextUtils.isEmpty(missActivitys)) {
			String description = context
					.getString(WeixinResources.string.error_activity_description);
			String failureReason = context
					.getString(WeixinResources.string.error_activity_reason);
			String recoverySuggestion = context
					.getString(WeixinResources.string.error_activity_suggestion);

			KTPluginError ktError = new KTPluginError(
					11002,
					description, failureReason + missActivitys,
					recoverySuggestion, context);

			integrationErrors.add(ktError);
			if (callback != null) {
				callback.onExecutionFailure(ktError);
				return integrationErrors;
			}
		}

		// 检查 权限 是否设置
		List<String> notSetPermissions = SysUtils.checkPerssion(context,
				requiredPermissions);
		// A null list from checkPerssion is treated as no missing permissions.
		if (notSetPermissions != null && !notSetPermissions.isEmpty()) {
			String description = context
					.getString(WeixinResources.string.error_permission_description);
			String failureReason = context
					.getString(WeixinResources.string.error_permission_reason);
			String recoverySuggestion = context
					.getString(WeixinResources.string.error_permission_suggestion);

			for (String key : notSetPermissions) {
				failureReason += key + "\n";
			}

			KTPluginError ktError = new KTPluginError(
					11002,
					description, failureReason, recoverySuggestion, context);

			integrationErrors.add(ktError);
			if (callback != null) {
				callback.onExecutionFailure(ktError);
			}
		}
		
		return integrationErrors;
	}
}
