/*
 * Every legacy accessor forwards to Member's mem-prefixed accessor, so the old and new names share
 * one field: setUsername changes what getName and getMemName return. Nothing is stored in this
 * class itself.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.Member;

/**
 * 当前用户/被查看的用户：即服务器的会员 Member，另加旧的属性名（用户名、签名、电话、密码、头像）
 */
public class Tourist extends Member {

	private static final long serialVersionUID = 1L;

	//用户名（昵称）
	public String getUsername() {
		return getMemName();
	}
	public void setUsername(String username) {
		setMemName(username);
	}
	//昵称，同用户名
	public String getName() {
		// Returns the same value as getUsername; there is no matching setter.
		return getMemName();
	}
	//个人签名
	public String getSignature() {
		return getMemSignature();
	}
	public void setSignature(String signature) {
		setMemSignature(signature);
	}
	//手机号码
	public String getTel() {
		return getMemMobile();
	}
	public void setTel(String tel) {
		setMemMobile(tel);
	}
	//登陆密码
	public String getPassword() {
		return getMemPassword();
	}
	public void setPassword(String password) {
		setMemPassword(password);
	}
	//头像地址
	public String getPhotodir() {
		return getMemPic();
	}
	public void setPhotodir(String photodir) {
		setMemPic(photodir);
	}

}
