/*
 * Immutable order details passed to SDKInterface.pay; only the price and the CP order ID can be
 * read back, and SDKCore logs exactly those two.
 */
package com.c3733.sdk.params;

/**
 * 支付参数
 */
public class PayParams {
	private final String roleId; // 角色ID
	/**
	 * No range check: zero or negative prices are stored as given.
	 */
	private final double totalPrice; // 总价
	private final String cpOrderId; // CP订单ID
	private final String productName; // 商品名称
	private final String productDesc; // 商品描述
	private final String extInfo; // CP的扩展参数

	public PayParams(String roleId, double totalPrice, String cpOrderId, String productName, String productDesc, String extInfo) {
		this.roleId = roleId;
		this.totalPrice = totalPrice;
		this.cpOrderId = cpOrderId;
		this.productName = productName;
		this.productDesc = productDesc;
		this.extInfo = extInfo;
	}

	public double getTotalPrice() {
		return this.totalPrice;
	}

	public String getCpOrderId() {
		return this.cpOrderId;
	}
}
