/*
 * Serializable order summary. The server fields are strings with getters only, and two mutable
 * fields hold the local delete-selection state. Status, item count, fee and dates are kept as raw
 * strings.
 */
package com.evdeza.entity;

import java.io.Serializable;

/**
 * 订单列表中的一个订单。字段名与服务器JSON一致(Gson填充);isDelete、checked是本地的删除选择状态,
 * checked默认1(非0时勾选才会记为删除)。
 */
public class IndentModel implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String orderNum;
	private String orderStatus;
	private String machineIcon;
	private String address;
	private String orderDate;
	private String itemCount;
	private String totalFee;
	private String endDate;
	/**
	 * False unless setIsDelete changes it.
	 */
	private boolean isDelete;
	private int checked = 1;

	public String getOrderNum() {
		return orderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getMachineIcon() {
		return machineIcon;
	}

	public String getAddress() {
		return address;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getItemCount() {
		return itemCount;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public String getEndDate() {
		return endDate;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
