/*
 * Serializable record of one lucky money item, holding its id, amount, validity start and end,
 * type and status. Every value is a String with no parsing or checks, so comparing validity dates
 * or amounts needs conversion by the caller.
 */
package com.evdeza.entity;

import java.io.Serializable;

public class RedBagModel implements Serializable
{
    private static final long serialVersionUID = 543708582416927781L;

    /**
     * Named luckMoneyId, without the y that the other field names use, so code that maps by name
     * must use this exact spelling.
     */
    private String luckMoneyId;
    private String luckyMoney;
    private String validStartDate;
    private String validEndDate;
    private String luckyMoneyType;
    private String luckyMoneyStatus;

    @Override
    public String toString()
    {
        // The dates are printed under the labels vaildStarDate and vaildEndDate, not the field
        // names, so log searches must use those spellings; null fields print as "null".
        return "RedBagModel [luckMoneyId=" + luckMoneyId + ", luckyMoney=" + luckyMoney + ", vaildStarDate=" + validStartDate + ", vaildEndDate=" + validEndDate + ", luckyMoneyType=" + luckyMoneyType + ", luckyMoneyStatus=" + luckyMoneyStatus + "]";
    }

    public String getLuckMoneyId()
    {
        return luckMoneyId;
    }

    public void setLuckMoneyId(String luckMoneyId)
    {
        this.luckMoneyId = luckMoneyId;
    }

    public String getLuckyMoney()
    {
        return luckyMoney;
    }

    public void setLuckyMoney(String luckyMoney)
    {
        this.luckyMoney = luckyMoney;
    }

    public String getValidStartDate()
    {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate)
    {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate()
    {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate)
    {
        this.validEndDate = validEndDate;
    }

    public String getLuckyMoneyType()
    {
        return luckyMoneyType;
    }

    public void setLuckyMoneyType(String luckyMoneyType)
    {
        this.luckyMoneyType = luckyMoneyType;
    }

    public String getLuckyMoneyStatus()
    {
        return luckyMoneyStatus;
    }

    public void setLuckyMoneyStatus(String luckyMoneyStatus)
    {
        this.luckyMoneyStatus = luckyMoneyStatus;
    }

    /**
     * Static accessor that returns the fixed serialVersionUID value.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

   

}
