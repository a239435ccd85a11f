/*
 * Read-only record of one goods review, with the grade and date kept as raw strings. It has no
 * setters, so its fields are filled by reflection.
 */
package com.evdeza.entity;

/** 商品评价(goodsCommentList,Gson填充) */
public class GoodsGradeModel {

	private String grade;
	private String goodsName;
	private String commentContent;
	private String commentDate;
	private String nickName;

	public String getGrade() {
		return grade;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public String getNickName() {
		return nickName;
	}
}
