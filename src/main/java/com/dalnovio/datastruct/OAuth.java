/*
 * Builds an implicit-grant authorization URL (response_type=token) from ConfigUtil's current
 * settings, and only the redirect URI is percent-encoded by Uri.encode. The singleton keeps no
 * state of its own, so each call reflects the most recent init.
 */
package com.dalnovio.datastruct;

import android.net.Uri;

/**
 * OAuth2 授权：按 ConfigUtil 当前微博的设置拼出授权页地址；授权后 access_token 跟在回调地址的 # 之后返回
 */
public class OAuth {

	private static OAuth instance;

	public static synchronized OAuth getInstance() {
		if (instance == null) {
			instance = new OAuth();
		}
		return instance;
	}

	public String getOAuth2AuthorizUrl() {
		ConfigUtil conf = ConfigUtil.getInstance();
		return conf.getAuthorizeUrl() + "?client_id=" + conf.getClientId()
				+ "&response_type=token&redirect_uri=" + Uri.encode(ConfigUtil.callBackUrl);
	}

}
