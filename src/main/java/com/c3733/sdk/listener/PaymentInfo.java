/*
 * Wraps a paid order's PayParams, the same object SDKCore's pay received.
 */
package com.c3733.sdk.listener;

import com.c3733.sdk.params.PayParams;

/**
 * 支付成功后的支付信息
 */
public class PaymentInfo {
	public final PayParams params; // 已支付的订单参数

	public PaymentInfo(PayParams params) {
		this.params = params;
	}
}
