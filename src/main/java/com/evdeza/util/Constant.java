/*
 * Gathers the key names, numeric codes and relative server paths that the app uses to pass data
 * between screens, name stored preferences and call the backend. getBaseUrl is the only logic: on
 * each call it picks the server root from VERSION. Several endpoint paths appear twice under
 * different names with identical text. A few static fields (ISMARKING, COUNT_TIME,
 * COUNT_STOPWATCH_TIME, inputpasswords_time, count) are not final, so they hold process-wide state
 * that any caller can reassign.
 */
package com.evdeza.util;

import java.util.Locale;

/**
 * All members are static, so every caller shares one copy and an instance would carry no data of
 * its own.
 */
public class Constant {
	
	//用户信息
	public final static String CUSTOMER_ID = "customerId";//用户号
	public final static String IS_PAY= "ispay"	;//标记哪种支付方式
	public final static String COMMIT_MODE= "commitMode";//配送方式
	public final static String PICK_TIME= "pickTime";//预计支付时间
	public final static String TOTAL_FEE= "totalFee";//支付总金额
	public final static String PAY_AMOUNT= "payAmount";//实付款金额
	public final static String MOBILE_NUM= "mobileNum";//用户电话
	public final static String CENTER_IMAGE= "centerImage";//个人中心用户头像地址
	public final static String REAL_MONEY= "realMoney";//充值活动中充值的金额
	public final static String ACTIVITY_MONEY= "activityMoney";//充值活动中实际到账的金额
	public final static String SCHOOL_NAME= "schoolName";//学校名字
	/**
	 * The Java name DORMINTORY and its key text "dormitory" are spelled differently, so search by
	 * the quoted value when tracing uses.
	 */
	public final static String DORMINTORY= "dormitory";//宿舍楼名字
	public final static String ADDRESS= "address";//具体地址
	/**
	 * NIKE_NAME stores the key "nickName"; the constant name and the key text differ.
	 */
	public final static String NIKE_NAME= "nickName";//昵称
	public final static String GENDER= "gender";//性别
	public final static String NATIVE_PLACE= "nativePlace";//籍贯
	/**
	 * CREDIT_VALUE maps to the key "integral", not to anything spelled like its name.
	 */
	public final static String CREDIT_VALUE= "integral";//积分
	public final static String GRADE= "grade";//积分等级
	public final static String STUDENT_ID= "studentId";//学号
	public final static String GOODS_MODEL= "goodsModel";//用户订单商品列表
	public final static String DEVICE_ID= "deviceId";//设备Id
	/**
	 * The value 20 falls in the range 10 to 21, together with the login, recharge and payment
	 * codes below, and no two codes in that range share a value.
	 */
	public static final int CHANGE_GET_APP_ADPICTURE=20;//修改广告的标志

	/**
	 * The login outcome codes run from 11 to 16, directly after machineBreak at 10.
	 */
	public final static int NO_PWD=11; //未设置密码
	public final static int ACCEPT_ACCOUNT=12; //已禁止账号
	public final static int ACCEPT_PWDISRIGHT=13; //密码输入正确

	public final static int ACCEPT_SURPLUSTIMES=14; //剩余登录次数

	public final static int DATE_ABNORMAL=15; //日期

	public final static int ACCEPT_PWDISWRONG=16; //密码输入错误

    //服务器数据

	public static String getBaseUrl() {
		// If VERSION matches neither "debug" nor "release", the result stays empty and a caller
		// that prefixes it to a path gets only the relative path.
		String result = "";
		// Lowercasing with Locale.ENGLISH keeps the match independent of the default locale: under
		// a Turkish locale, "DEBUG".toLowerCase() would produce a dotless i and fail to equal
		// "debug".
		if (VERSION.toLowerCase(Locale.ENGLISH).equals("debug")) {
			// The debug root is fixed, and no property can override it.
			result = "http://203.0.113.10:9001/qjcsp";			//测试地址

		} else if(VERSION.toLowerCase(Locale.ENGLISH).equals("release")) {
			// The property is read on every call, so setting server.address at runtime redirects
			// later requests. If it is unset, the built-in release root is used. The built-in
			// roots end without a slash, and the paths below start with one, so plain
			// concatenation joins them correctly.
			result = System.getProperty("server.address", "http://app.example");		//正式服务器地址，可由 server.address 改指

		}
		// The result is computed afresh on each call and never cached.
		return result;
	}

	// 版本信息
	public final static String VERSION = "release";

	/* 正式环境:release 测试环境:debug */

	//判断是从哪个页面付款进来
	public static final String PayOrRechange = "payOrRechange";

	public static final String IS_RECHARGE = "recharge";//充值

	//关于我们的正确码
	public static  String ISMARKING ="";
	
	public static final String USER_PHONE_NUMBER = "userPhoneNumber";
	public static final String GOODS_BAG = "goodsBag";// 商品信息包裹串
	public static final String AMOUNT = "totalAmount";// 总价格
	
	public final static String PREFERENCES_LOGIN_FIRST = "login_first";
	// 请求码
	public static final int REQUEST_CODE = 0;
	// 响应码
	public static final int RESULT_CODE = 1;
	
	public static final String SEARCH_CONTENT="content";//搜索关键字
	
	//更改用户订单状态的状态码
	public final static int orderAll=-1;//全部
	/**
	 * Order statuses are consecutive from 0 to 9, with orderAll at -1 below the range.
	 */
	public final static int orderWaitPay=0;//待付款
	public final static int orderWaitTake=1;//待取货
	public final static int orderCancel=2;//取消
	public final static int orderWaitEvaluate=3;//待评价
	public final static int orderTakeOutTime=4;//超时
	public final static int orderWaitRefund=5;//待退款
	public final static int orderDealClose=6;//交易关闭
	public final static int orderFinish=7;//订单完成
	public final static int orderFailture=8;//订单失败
	public final static int orderSuccess=9;//订单成功
	
	/**
	 * machineBreak continues the order sequence at 10, so it never equals any order status.
	 */
	public final static int machineBreak=10;//设备故障

	/**
	 * 获取用户订单列表接口
	 */
	public final static String url_getUserOrderList= "/app/order/getUserOrderList";

	/** 发送验证码 */
	public final static String url_confirmMobileNum = "/api/app/sendVerifyCodeMessage";	
	/** 验证手机号+个推ID+验证码 */
	public final static String url_verifyMobileIdCode = "/api/app/registLoginCodeVerify";
	
	/** 发送验证码 */
	public final static String URL_GET_VERIFY_CODE = "/api/app/sendVerifyCodeMessage";
	/** 注册/登录验证码校验 */
	public final static String URL_REGIST_VERIFY = "/api/app/registLoginCodeVerify";
	
	/** 注册/登录验证 的响应结果码（注册成功） */
	public final static int RET_REGIST_SUCCESS = 1000;
	
	/** 提交订单接口 */
	public final static String URL_INDENT_COMMIT = "/api/common/commitOrder";
	/** 取消订单接口 */
	public final static String URL_INDENT_CANCEL = "/api/common/cancelOrder";
	
	//个人中心
	/** 商品列表接口 */
	public final static String URL_GET_GOODS_LIST="/api/common/getSaleGoodsList";
	/** 在售商品信息及商家评价信息获取 */
	public final static String URL_GET_MERCHAN_INFO="/api/app/getGoodsCommentsWithContentByPGM";
	/** 获取商品评价列表 */
	public final static String URL_GET_GOODS_GRADE="/api/app/getGoodsCommentsByPGM";
	/** 获取商品评价列表 */
	public final static String URL_GET_GOODS_GRADE_CONTENT="/api/app/getGoodsCommentsWithContentByPGM";
	/** 按设备获取商品评价列表 */
	public final static String URL_GET_DEVICE_GRADE_CONTENT="/api/app/getGoodsCommentsWithContentByMachineId";

	/** 获取网点列表 */
	public final static String URL_GET_POSITION_LIST="/api/app/getCompanyListByLocation";
	
	/** 获取设备列表 */
	public final static String URL_GET_DEVICE_LIST="/api/app/getMachinesByGPSLocation";
	
	/** 获取在售商品列表（新首页商品数据） */
	public final static String URL_GET_NEW_GOODS_LIST="/api/common/getSalingGoodsList";
	
	/** 获取订单数量 */
	public final static String URL_GET_INDENT_COUNT="/api/app/getOrderCountByStatus";
	/** 订单列表查询 */
	public final static String URL_GET_INDENT_LIST="/api/app/getOrdersByStatus";
	/** 订单详情查询 */
	public final static String URL_GET_INDENT_DETAIL="/api/app/getOrderDetail";
	/** 订单删除 */
	public final static String URL_INDENT_DELETE="/api/app/customerOrderDelete";
	/** 申请退款 */
	public final static String URL_INDENT_REFUND="/api/app/customerOrderRefundApply";
	/** 获取客户基础信息 */
	public final static String URL_CUSTOMER_BASE_INFO="/api/app/getCustomerBaseInfo";

	/** 微信支付成功后通知地址 */
	public final static String URL_NOTIFY_WX = "/payNotifyUrl.jsp";
		
	/** 阿里巴巴支付成功后通知地址 */
	public final static String URL_NOTIFY_ALI ="/notify_url.jsp";
	
	/**用户查看红包列表 */
	public final static String URL_CUSTOMER_REDBAG_LIST="/api/app/getLuckyMoney";
	
	/**获取充值活动 */
	public final static String URL_GET_RECHARGE_ACTIVITY="/api/app/getRechargeActivity";
	
	/*自提时间*/
	public final static String TAKE_FOOD_TIME="takeFoodTime";
	
	/**app中的广告地址获取*/
	public final static String URL_GET_APP_ADPICTURES="/api/app/getAppAdPictures";
	
	/** 跳转到web的抽象路径 */
	public final static String URL_WEBVIEW_REDBAG_INSTRUCTION_STRING = "/moblieHTML5/LuckyMoney/red.html";
	
	/** 跳转到web的抽象路径 */
	public final static String url_webview_balance_instruction = "/moblieHTML5/ss.html";
	
	/**
	 * IS_NEW_USER_FOR_PSWD carries the key "isNewUser"; the password part of the name is not in
	 * the key text.
	 */
	public static final String IS_NEW_USER_FOR_PSWD="isNewUser";
	
	public static final int RED_PACKET_CHOICE=21;
	
	/** 跳转到修改密码时剩余登录服务次数 */
	public static String COUNT_TIME = "0";
	
	/** 跳转时间 */
	public static long COUNT_STOPWATCH_TIME = 60;
	
	/** 首单优惠接口 */
	public final static String url_firstOrderDiscount = "/api/app/firstOrderDiscount";
	
	/**
	 * TAG_PAY through TAG_REFUND take 0 to 3, the same numbers as orderWaitPay through
	 * orderWaitEvaluate, so a bare number cannot show whether it is a tag or a status.
	 */
	public final static int TAG_PAY = 0;
	
	public final static int TAG_AGAIN = 1;
	
	public final static int TAG_BREAK = 2;
	
	public final static int TAG_REFUND = 3;
	
	public final static String MACHINE_ID="machineId";
	
	/*设置新的手机端用于第一次登录时输入密码  */
	public final static int CHANGE_LEVEL = 0;
	
	/**
	 * CHANGE_LEVEL 0 and CHANGE_WHAT 1 have the same values as REQUEST_CODE and RESULT_CODE.
	 */
	public final static int CHANGE_WHAT = 1;
	
	public final static String MERCHANT_NAME = "merchant_name";

	/**
	 * merchant_address
	 */
	public final static String MERCHANT_ADDRESS = "merchant_address";

	/**
	 * merchant_tel
	 */
	public final static String MERCHANT_TEL = "merchant_tel";
	
	/**
	 * business_hour
	 */
	public final static String BUSINESS_HOUR = "business_hour";
	
	/**
	 * totalNum
	 */
	public final static String TOTAL_NUM = "totalNum";
	
	/**
	 * effectCapacity
	 */
	public final static String EFFECT_CAPACITY = "effectCapacity";
	
	/**
	 * goods_detail
	 */
	public final static String GOODS_DETAIL = "goods_detail";
	
	/**
	 * machineIcon
	 */
	public  final static String MACHINE_ICON = "machineIcon";
	
	public  final static String LUCK_MONEY = "luckyMoney";
	
	public final static String GOODS_ID = "goodsId";
	
	public final static String GOODS_NUM = "goodsNum";
	
	public final static String MODEL_ID = "modelId";
	
	/**
	 * 初始化提示密码的次数
	 */
	public static int inputpasswords_time = 3;
	
	public final static String ORDER_TIME = "orderTime";
	
	/**
	 * The key text says "taken" (takenStartTime), while the constant name says TAKE; TAKE_END_TIME
	 * follows the same pattern.
	 */
	public final static String TAKE_START_TIME = "takenStartTime";
	
	/**************支付**************/
	
	public final static int ORDERISPAY = 19;
	
	/**
	 * RECHARGE_GET 17 and RECHARGE_NOTGET 18 sit directly below ORDERISPAY 19 and stay clear of
	 * the login codes.
	 */
	public final static int RECHARGE_GET = 17;
	public final static int RECHARGE_NOTGET=18;
	
	public final static String PAY_DETAIL="payDetail";
	
	//订单时间
	public final static String PLACE_ORDER_TIME="placeOrderTime";
	
	//订单编号
	public final static String ORDER_NUM="orderNum";
	
	//取货号
	public final static String INDENT_NUMBER="indentNumber";
	
	//获取订单商品列表
	public final static String ORDER_ITEM_LIST = "orderItemList";

	//登录不做标记,支付标记一分钱是0
	public final static int DIFFERENCE=3;

	//是否提示充值文字登
	public final static String IS_REGIST_TIP_SHOW = "showRegistTip";

	//是否提示充值文字登
	public final static String IS_OLDCUSTOM_EDIT_TIP_SHOW = "showEditTipForOldCustom";

	//是否提示充值文字登
	public final static String IS_NEWCUSTOM_EDIT_TIP_SHOW = "showEditTipForNewCustom";

	//获取红包id和数量
	public final static String LUCK_MONEY_ID ="luckyMoneyId";

	public final static String USER_PREFERENCES_REGIST_TIP = "regist_tip";

	public final static String USER_PREFERENCES_PAYSOURCE_TIP = "pay_source_tip";

	/**
	 * Preference file and entry names use snake_case text, unlike the camelCase payload keys
	 * elsewhere.
	 */
	public  final static String USER_PREFERENCES_NAME = "application_user";
	
	public  final static String PREFERENCES_LOCATION_HISTORY = "location_history";
	
	/** 首次登陆云币兑换红包活动提示 */
	public final static String MYBANLANCE_RECHARGE = "mybalance_rechage";
		
	/** 经度 */
	public static final String LONGITUDE = "longitude";
	
	/**  纬度 */
	public static final String LATITUDE = "latitude";
	
	/** 位置名字 */
	public static final String LOCATION_NAME = "locationName";
	
	/** 当前页面的请求位移量 */
	public static int count = 0;

	public final static String TAKE_END_TIME = "takenEndTime";

	public final static String DISCOUNTsymbol ="discountSymbol";//折扣标记 true false

	public final static String DISCOUNTMONEY ="discountMoney";//节约的钱

	/**
	 * DISCOUNTMONEY and DISCOUNT_MONEY both hold "discountMoney", so a value written under one
	 * name is read back under the other.
	 */
	public final static String DISCOUNT_MONEY ="discountMoney";//抵用金额

	public final static String ORDER_NUM_LIST = "orderNumList";//订单号字符串

	public final static String DISTANCE ="distance";//距离
	
	public final static String DEVICE_CODE ="deviceCode";//设备编号

	/**
	 * ORDER_STATUS ("orderStatus") and ORDER_STATE ("orderState") are separate keys, and swapping
	 * them reads a different entry.
	 */
	public final static String ORDER_STATUS ="orderStatus" ;//工取订单状态
	public final static String ORDER_STATE ="orderState" ;//订单状态

	public final static String ADDRESSID="addressId";

	/**
	 * This is the Android platform's connectivity broadcast action, so its text has to match the
	 * platform string exactly.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}
