/*
 * User ID and token that a successful login hands to OnLoginListener.loginSuccess.
 */
package com.c3733.sdk.listener;

/**
 * 登录成功后的用户信息
 */
public class LoginCallback {
	public String mem_id; // 用户ID
	public String user_token; // 用户令牌

	public LoginCallback(String mem_id, String user_token) {
		this.mem_id = mem_id;
		this.user_token = user_token;
	}
}
