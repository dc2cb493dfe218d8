/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 * A share to QZone.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
