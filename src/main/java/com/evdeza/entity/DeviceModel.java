/*
 * Serializable record of one device or machine, holding its address, codes, owning company,
 * rating, capacity, monthly sales, distance and icon. Every value is kept as a String with no
 * parsing or checks, and every field stays null until its setter is called.
 */
package com.evdeza.entity;

import java.io.Serializable;

public class DeviceModel implements Serializable
{
    /**
     * Fixed so that serialized instances keep matching this class while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 8161796701409688611L;

    /**
     * Numeric-looking values such as capacity, monthly sales and distance are plain text here, so
     * any arithmetic on them needs parsing first.
     */
    private String address;
    private String effectCapacity;
    private String deviceCode;
    private String monthSaleAmount;
    private String machineId;
    private String grade;
    private String companyId;
    private String companyName;
    private String distance;
    private String machineIcon;
    
    
    /**
     * Returns the distance exactly as it was set, with no unit added.
     */
    public String getDistance()
    {
        return distance;
    }

    
    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    
    public String getMachineIcon()
    {
        return machineIcon;
    }

    
    public void setMachineIcon(String machineIcon)
    {
        this.machineIcon = machineIcon;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getEffectCapacity()
    {
        return effectCapacity;
    }

    public void setEffectCapacity(String effectCapacity)
    {
        this.effectCapacity = effectCapacity;
    }

    public String getDeviceCode()
    {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode)
    {
        this.deviceCode = deviceCode;
    }

    public String getMonthSaleAmount()
    {
        return monthSaleAmount;
    }

    public void setMonthSaleAmount(String monthSaleAmount)
    {
        this.monthSaleAmount = monthSaleAmount;
    }

    public String getMachineId()
    {
        return machineId;
    }

    public void setMachineId(String machineId)
    {
        this.machineId = machineId;
    }

    public String getGrade()
    {
        return grade;
    }

    public void setGrade(String grade)
    {
        this.grade = grade;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    
    public String getCompanyName()
    {
        return companyName;
    }

    
    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    
    
}
