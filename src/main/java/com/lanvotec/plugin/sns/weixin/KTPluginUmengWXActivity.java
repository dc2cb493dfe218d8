/*
 * Activity that posts one WeChat share built from its launching intent's extras and then closes.
 * onCreate gets the Umeng service and app id the same way the plugin does. shareWithTarget then
 * chooses a friend or the friends circle by comparing the target extra with the WeChat target
 * string. The result goes to the static KTPluginUmengWX.sSSOCallback, which is cleared before
 * finish, so a caller learns the outcome only through that callback.
 */
package com.lanvotec.plugin.sns.weixin;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.weixin.resource.WeixinResources;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class KTPluginUmengWXActivity extends Activity {
	
	public static final String KEY_TARGET = "target"; // String
	public static final String KEY_APPID = "appid"; // String
	public static final String KEY_ACTION = "action"; // String
	
	public static final String KEY_ACTION_SHARE = "action.share";
	public static final String KEY_ACTION_AUTH = "action.auth";
	public static final String KEY_ACTION_GETFRIENDS = "action.getfriends";
	public static final String KEY_ACTION_GETINFO = "action.getinfo";
	
	/**
	 * Same descriptor string as KTPluginUmengWX.DESCRIPTOR, so both request the service under one
	 * name.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";

	private UMSocialService socialService;
	
	private String wxAppId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		// The target extra chooses the share kind; a missing one leads to the friends-circle
		// branch.
		String target = bundle.getString(KEY_TARGET);
		
		socialService = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
		
		wxAppId = SysUtils.getMetaData(this, "WEIXIN_APPID");
		
		shareWithTarget(target, bundle);
	}
	
	private void shareWithTarget(String target, Bundle bundle) {
		
		Resources res = getResources();
		
		// 取出分享目标类型
		String strWeixin = res.getString(WeixinResources.string.target_weixin);
		
		String mTitle = bundle.getString("title");
		String mContent = bundle.getString("content");
		String mUrl = bundle.getString("url");
		// The image extra is read only as a String and handed straight to UMImage, without the
		// shrinking the plugin applies.
		String mImage = bundle.getString("image");
		
		SHARE_MEDIA shareMedia = null;
		
		// 微信好友分享...
		if (strWeixin.equals(target)) {
			
			KTLog.d("KTPluginUmengWXActivity", "weixin share");
			
			// 添加微信平台
			@SuppressWarnings("rawtypes")
			UMWXHandler wxHandler = new UMWXHandler(this, wxAppId);
			wxHandler.addToSocialSDK();
			wxHandler.setTitle(mTitle);
			
			socialService.getConfig().setSsoHandler(wxHandler);
			
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			
			weixinContent.setTitle(mTitle);
			weixinContent.setShareContent(mContent);
			weixinContent.setTargetUrl(mUrl);
			
			weixinContent.setShareMedia(new UMImage(this, mImage));
			socialService.setShareMedia(weixinContent);
			
			shareMedia = SHARE_MEDIA.WEIXIN;
		}
		// 朋友圈
		else {
			KTLog.d("KTPluginUmengWXActivity", "weixin group share...");
			
			// 添加微信朋友圈
			@SuppressWarnings("rawtypes")
			UMWXHandler wxCircleHandler = new UMWXHandler(this, wxAppId);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.setTitle(mTitle);
			
			socialService.getConfig().setSsoHandler(wxCircleHandler);
			
			// The circle branch also uses WeiXinShareContent; only the handler's setToCircle marks
			// the post for the circle.
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			
			weixinContent.setTitle(mTitle);
			weixinContent.setShareContent(mContent);
			weixinContent.setTargetUrl(mUrl);
			
			weixinContent.setShareMedia(new UMImage(this, mImage));
			
			socialService.setShareMedia(weixinContent);
			
			shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
		}
		
		// SDK toasts are turned off here, unlike in the plugin's own share path.
		socialService.getConfig().closeToast();
		
		socialService.directShare(this, shareMedia, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				
				if (eCode == 200 && entity != null) {
					KTLog.d("KTPluginUmengWXActivity", "Share success SHARE_MEDIA: " + platform + " | code: " + eCode + " | content: " + entity.getShareContent());
					
					KTPluginExecutor.dispatchExecutionSuccess(KTPluginUmengWX.sSSOCallback, entity.getShareContent());
				} else {
					KTLog.e("KTPluginUmengWXActivity", "Share fail. error code: " + eCode);
					KTPluginExecutor.dispatchExecutionFailure(KTPluginUmengWX.sSSOCallback, new KTPluginError(
							10001,
							"code: " + eCode, "", "", KTPluginUmengWXActivity.this));
				}
				
				// Cleared after each result so a later share cannot report to a stale callback;
				// finish then closes the activity whatever the outcome.
				KTPluginUmengWX.sSSOCallback = null;
				
				finish();
			}
		});
	}
}
