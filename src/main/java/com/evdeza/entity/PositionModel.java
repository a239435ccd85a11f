/*
 * A place with an id and a display name, both strings with getters only, filled by reflection.
 */
package com.evdeza.entity;

/** 地点(公司/学校),来自位置搜索,也以Gson存入位置历史 */
public class PositionModel {

	private String companyId;
	private String companyName;

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}
}
