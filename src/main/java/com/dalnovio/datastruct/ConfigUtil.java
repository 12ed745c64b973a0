/*
 * Holds the microblog login settings in one lazily created singleton whose getInstance is
 * synchronized. initSinaData and initQqData each overwrite both clientId and authorizeUrl, while
 * curWeibo is set separately. The caller must therefore run the matching init before OAuth reads
 * the values; until then both values are null.
 */
package com.dalnovio.datastruct;

/**
 * 微博授权的设置：当前微博（"sina" 或 "qq_weibo"）及其应用 key 与授权地址
 */
public class ConfigUtil {

	// 授权完成后跳转的回调地址
	public static final String callBackUrl = "http://www.tourapp.example/callback";

	private static ConfigUtil instance;

	private String curWeibo;//当前微博
	private String clientId;//应用 key
	private String authorizeUrl;//授权地址

	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	public String getCurWeibo() {
		return curWeibo;
	}
	public void setCurWeibo(String curWeibo) {
		this.curWeibo = curWeibo;
	}
	public String getClientId() {
		return clientId;
	}
	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	// 新浪微博（应用 key 为占位值，发布时换成申请到的 key）
	public void initSinaData() {
		clientId = "SINA_APP_KEY";
		authorizeUrl = "https://api.weibo.com/oauth2/authorize";
	}

	// 腾讯微博（应用 key 为占位值，发布时换成申请到的 key）
	public void initQqData() {
		clientId = "QQ_APP_KEY";
		authorizeUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	}

}
