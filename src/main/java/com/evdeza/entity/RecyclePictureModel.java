/*
 * Serializable record of one advertising picture, holding its id, type, type name, description,
 * image address, jump address and sort number. Every value is a String that stays null until its
 * setter runs, and toString lists all seven fields.
 */
package com.evdeza.entity;

import java.io.Serializable;

public class RecyclePictureModel implements Serializable
{
    /**
     * The value 1L only ties serialized forms to this class; changing it makes data serialized
     * earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
    
    private String adPicId; // 广告图片ID
    private String adPicType; // 广告图片类型
    private String adPicName; // 广告图片类型名称
    private String adPicDesc; // 描述
    private String adPicUrl; // 广告图片地址
    private String adHrefUrl; // 广告跳转地址
    /**
     * Kept as text, so sorting on it directly compares characters, and "10" then comes before "9"
     * unless it is parsed to a number first.
     */
    private String picSortNum; // 排序

    @Override
    public String toString()
    {
        // The printed prefix is RecyclePicture, not the full class name, so log searches must use
        // that text.
        return "RecyclePicture [adPicId=" + adPicId + ", adPicType=" + adPicType + ", adPicName=" + adPicName + ", adPicDesc=" + adPicDesc + ", adPicUrl=" + adPicUrl
                + ", adHrefUrl=" + adHrefUrl + ", picSortNum=" + picSortNum + "]";
    }

    public String getAdPicId()
    {
        return adPicId;
    }

    public void setAdPicId(String adPicId)
    {
        this.adPicId = adPicId;
    }

    public String getAdPicType()
    {
        return adPicType;
    }

    public void setAdPicType(String adPicType)
    {
        this.adPicType = adPicType;
    }

    public String getAdPicName()
    {
        return adPicName;
    }

    public void setAdPicName(String adPicName)
    {
        this.adPicName = adPicName;
    }

    public String getAdPicDesc()
    {
        return adPicDesc;
    }

    public void setAdPicDesc(String adPicDesc)
    {
        this.adPicDesc = adPicDesc;
    }

    public String getAdPicUrl()
    {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl)
    {
        this.adPicUrl = adPicUrl;
    }

    public String getAdHrefUrl()
    {
        return adHrefUrl;
    }

    public void setAdHrefUrl(String adHrefUrl)
    {
        this.adHrefUrl = adHrefUrl;
    }

    public String getPicSortNum()
    {
        return picSortNum;
    }

    public void setPicSortNum(String picSortNum)
    {
        this.picSortNum = picSortNum;
    }

    /**
     * Static accessor that returns the fixed serialVersionUID value.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

}
