/*
 * Holds server base addresses for release, debug and demo builds, plus VERSION naming the one in
 * use.
 */
package com.evdeza.util;

/**
 * 配置类
 */
public class BasicConfig
{
	public static final String RELEASE_BASE = "http://app.example";	// 正式模式
	public static final String DEBUG_BASE = "http://203.0.113.10:9001/qjcsp";	// 与服务器联调版
	public static final String DEMO_BASE = "" ; // 测试版本
	
	public static final String VERSION = "release";	// 当前版本
}
