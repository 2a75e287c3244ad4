/*
 * Payment outcome: PaymentInfo on success, an error message, or cancel.
 */
package com.c3733.sdk.listener;

/**
 * 支付回调
 */
public interface OnPaymentListener {
	void paySuccess(PaymentInfo paymentInfo);

	void payError(String msg);

	void payCancel();
}
