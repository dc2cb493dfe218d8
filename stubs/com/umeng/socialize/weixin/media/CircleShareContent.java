/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * A share to Weixin friends group.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
