/*
 * Serializable goods record. Its server fields are strings with getters only, and shortageFlag is
 * the one field with a setter. Identity rests on goodsId alone, so hash-based collections and list
 * lookups treat two copies of the same goods as one entry.
 */
package com.evdeza.entity;

import java.io.Serializable;

/**
 * 商品。字段名与服务器JSON一致(Gson填充)。在购物袋(Bag)中以goodsId区分,
 * 所以equals/hashCode只看goodsId;shortageFlag是本地缺货标记。
 */
public class GoodsModel implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String goodsName;
	private String goodsPrice;
	private String goodsImage;
	private String goodsCount;// 库存
	private String goodsGrade;
	/**
	 * Not sent with the goods; false until setShortageFlag changes it.
	 */
	private boolean shortageFlag;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public String getGoodsGrade() {
		return goodsGrade;
	}

	public boolean getShortageFlag() {
		return shortageFlag;
	}

	public void setShortageFlag(boolean shortageFlag) {
		this.shortageFlag = shortageFlag;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GoodsModel)) {
			return false;
		}
		String id = ((GoodsModel) o).goodsId;
		// Only goodsId counts: the same id with a different price or count is still equal, and two
		// null ids are equal.
		return goodsId == null ? id == null : goodsId.equals(id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return goodsId == null ? 0 : goodsId.hashCode();
	}
}
