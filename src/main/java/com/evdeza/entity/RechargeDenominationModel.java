/*
 * Serializable record of one recharge denomination, holding the real amount, the total amount, the
 * activity amount and the activity id as strings.
 */
package com.evdeza.entity;

import java.io.Serializable;

/**
 * 充值面额实体类
 */
public class RechargeDenominationModel implements Serializable {
	private static final long serialVersionUID = 26375196453505863L;

	/**
	 * Every field starts as an empty string rather than null, so the getters return "" until a
	 * setter stores another value, null included.
	 */
	private String realMoney = "";// 实际金额
	private String totalMoney = "";// 充值金额
	/**
	 * The adapter hides the total only when this equals "0", so the default "" leaves the total
	 * visible.
	 */
	private String activityMoney = "";// 活动金额
	private String activityId = ""; // 充值金额活动ID

	public String getRealMoney() {
		return realMoney;
	}

	public void setRealMoney(String realMoney) {
		this.realMoney = realMoney;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getActivityMoney() {
		return activityMoney;
	}

	public void setActivityMoney(String activityMoney) {
		this.activityMoney = activityMoney;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

}
