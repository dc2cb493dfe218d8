/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * A share to Weixin friend.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
