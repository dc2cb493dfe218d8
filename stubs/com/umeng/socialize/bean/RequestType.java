/*
 * Stand-in for the Umeng social SDK (not served by any registry): only what the plug-ins call.
 */
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
