/*
 * Read-only line of an order detail: the goods name, quantity and line fee, all kept as strings
 * and filled by reflection.
 */
package com.evdeza.entity;

/** 订单详情中的一种商品(getOrderDetail的itemList,Gson填充) */
public class IndentDetailModel {

	private String goodsName;
	private String dishAreaNum;// 数量
	private String itemFee;

	public String getGoodsName() {
		return goodsName;
	}

	public String getDishAreaNum() {
		return dishAreaNum;
	}

	public String getItemFee() {
		return itemFee;
	}
}
