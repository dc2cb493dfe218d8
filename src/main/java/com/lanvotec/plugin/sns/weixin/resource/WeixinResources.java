/*
 * Holds the Weixin plug-in's resource ids in static int fields, filled by init through
 * ResUtils.bindIds, with "weixin_" plus the field name looked up in the resource type named by the
 * nested class. Unlike the QQ and Sina Weibo holders, it names two share targets, each with its
 * own name and icon, and prefixes its error texts with error_. A field stays 0 until init runs, or
 * when no resource of that name exists.
 */
package com.lanvotec.plugin.sns.weixin.resource;

import android.content.Context;

import com.lanvotec.util.ResUtils;

/**
 * Resource ids of the Weixin plug-in, named "weixin_" + field name in the app's resources.
 */
public class WeixinResources {

	/**
	 * Must run before any field is read.
	 */
	public static void init(Context context) {
		ResUtils.bindIds(context, WeixinResources.class, "weixin_");
	}

	public static class string {
		public static int plugin_name;
		public static int plugin_category;
		public static int plugin_version;
		public static int plugin_region;
		public static int image_type;
		public static int image_path_type;
		/**
		 * The two targets, Weixin and friends group, each pair with the name_* string and icon_*
		 * drawable of the same suffix.
		 */
		public static int target_weixin;
		public static int target_friends_group;
		public static int name_weixin;
		public static int name_friends_group;
		/**
		 * The test pairs error_network_* with code 11001 when offline, where QQ and Sina Weibo use
		 * 11009.
		 */
		public static int error_network_description;
		public static int error_network_reason;
		public static int error_network_suggestion;
		public static int error_client_description;
		public static int error_client_reason;
		public static int error_client_suggestion;
		/**
		 * This group has a description and a suggestion but no reason string.
		 */
		public static int error_image_description;
		public static int error_image_suggestion;
		public static int error_metadata_description;
		public static int error_metadata_reason;
		public static int error_metadata_suggestion;
		public static int error_activity_description;
		public static int error_activity_reason;
		public static int error_activity_suggestion;
		public static int error_permission_description;
		public static int error_permission_reason;
		public static int error_permission_suggestion;
	}

	public static class drawable {
		public static int icon_weixin;
		public static int icon_friends_group;
	}

	public static class array {
		public static int shareable_targets;
	}

	public static class integer {
		public static int priority;
	}
}
