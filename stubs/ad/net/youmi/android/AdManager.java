/*
 * Stand-in for the ad SDK's set-up call, which is not rebuilt here: it registers nothing and
 * contacts no server.
 */
package net.youmi.android;

public class AdManager {
	public static void init(String appId, String appSecret, int requestInterval, boolean testMode,
			String appVersion) {
	}
}
