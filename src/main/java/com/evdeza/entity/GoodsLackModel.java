/*
 * Serializable pair of a goods id and its available count, both kept as strings that stay null
 * until set.
 */
package com.evdeza.entity;

import java.io.Serializable;

public class GoodsLackModel implements Serializable
{
    private static final long serialVersionUID = 197923103411132710L;

    private String goodsId;
    private String usefulGoodsNum;
    
    
    public String getGoodsId()
    {
        return goodsId;
    }

    public void setGoodsId(String goodsId)
    {
        this.goodsId = goodsId;
    }

    public String getUsefulGoodsNum()
    {
        return usefulGoodsNum;
    }

    public void setUsefulGoodsNum(String usefulGoodsNum)
    {
        this.usefulGoodsNum = usefulGoodsNum;
    }
    
}
