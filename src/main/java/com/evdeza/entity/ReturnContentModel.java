package com.evdeza.entity;

/**
 * code JSON数据中的数据类 接受code实体类
 *
 */
public class ReturnContentModel {
	/**
	 * Package-private and without accessors, so only classes in this package can read or set it.
	 */
	String code;
}
