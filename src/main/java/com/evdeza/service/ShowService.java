/*
 * Wraps the app's backend calls. Each JSONObject method posts its argument to one endpoint under
 * Constant.getBaseUrl(), logs the raw reply, and turns the reply's
 * returnCode/requestMethod/returnContent envelope into a HashMap whose keys the caller reads and
 * casts. Where returnContent holds a list, Gson decodes it into entity objects; other fields are
 * split out as Strings. The three String overloads apply the same parsing to a reply obtained
 * elsewhere. A null or empty reply yields returnCode "-1", while any exception is printed and
 * swallowed, so the map can come back empty or partly filled.
 */
package com.evdeza.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdeza.entity.DeviceModel;
import com.evdeza.entity.GoodsGradeModel;
import com.evdeza.entity.GoodsLackModel;
import com.evdeza.entity.GoodsModel;
import com.evdeza.entity.IndentDetailModel;
import com.evdeza.entity.IndentModel;
import com.evdeza.entity.PositionModel;
import com.evdeza.entity.RechargeDenominationModel;
import com.evdeza.entity.RecyclePictureModel;
import com.evdeza.entity.RedBagModel;
import com.evdeza.network.HttpRequestUtil;
import com.evdeza.util.Constant;
import com.evdeza.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve many callers and its methods can be called in any
 * order; every call builds and returns a new map together with its own Gson.
 */
public class ShowService {

	/**
	 * 请求售货机
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showDeviceService(JSONObject jsonObject) {
		// Created before the try so it can be returned even after an exception; in that case it
		// holds no returnCode, get("returnCode") returns null, and callers must allow for that as
		// well as for "-1".
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// The caller's JSONObject is passed to the request unchanged; this method adds no
			// fields of its own, so the caller must supply whatever the endpoint needs.
			String url = Constant.getBaseUrl().concat("/api/app/getMachinesByGPSLocation");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			// String.valueOf turns a null reply into the text "null" for the log line; the
			// null-or-empty check comes only after logging.
			Log.e("ShowSever_Device", String.valueOf(response));
			// Both null and "" land here, and the fixed text fills requestMethod so callers can
			// read the same two keys as for a server reply.
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				// A reply that is not a JSON object, or that lacks returnCode or requestMethod,
				// throws JSONException here and leaves resultMap empty.
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				// Only "1" counts as success; Android's getString also turns a numeric 1 into "1".
				// Any other code, for example "0", returns just returnCode and requestMethod with
				// no list.
				if (returnCode.equals("1")) {
					// When returnContent is an array, getString hands back its JSON text, which
					// Gson then parses; the anonymous TypeToken subclass keeps the
					// List<DeviceModel> element type that erasure would otherwise drop.
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<DeviceModel> deviceList = gson.fromJson(returnContent,
							new TypeToken<List<DeviceModel>>() {
							}.getType());
					// All parsing happens before these puts, so a failure part way never yields a
					// map that says "1" but lacks deviceList.
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("deviceList", deviceList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Anything not caught above, such as a Gson parse error, is reduced to its message on
			// standard output; the caller sees only the map.
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 充值优惠活动列表
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showRechargeDenomination(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getRechargeActivity");
			// This request goes through httpNullJsonPostmethod instead of httpJsonPostmethod; from
			// here on the reply is handled like the other list calls.
			String response = HttpRequestUtil.httpNullJsonPostmethod(jsonObject,
					url);
			Log.e("tag", "ShowSever_getRechargeActivity" + response);
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				// On success the decoded list is stored under rechargeDenominationList; any other
				// code leaves only the two envelope entries.
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<RechargeDenominationModel> rechargeDenominationList = gson.fromJson(returnContent,
							new TypeToken<List<RechargeDenominationModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("rechargeDenominationList", rechargeDenominationList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求区域
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showPositionService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// Same envelope handling as showDeviceService, but the decoded items are PositionModel
			// entries stored under positionList.
			String url = Constant.getBaseUrl().concat("/api/app/getCompanyListByLocation");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_Position", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<PositionModel> positionList = gson.fromJson(returnContent,
							new TypeToken<List<PositionModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("positionList", positionList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求商品列表
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showGoodsService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/common/getSalingGoodsList");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,url);
			Log.e("ShowSever_Goods", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				// Success here expects a different shape of returnContent than the other list
				// calls, so it is read with getJSONArray, not getString.
				if (returnCode.equals("1")) {
					// returnContent: [ {takenEndTime}, {takenStartTime}, [goods...] ]
					JSONArray returnContent = result.getJSONArray("returnContent");
					// Each time field is read from its own object at a fixed index, so swapping
					// the first two elements, or sending fewer than three, throws JSONException
					// and leaves the map empty.
					String takenEndTime =returnContent.getJSONObject(0).getString("takenEndTime");
					String takenStartTime = returnContent.getJSONObject(1).getString("takenStartTime");
					// getString(2) turns the nested goods array into JSON text for Gson; for
					// example [{"takenEndTime":"a"},{"takenStartTime":"b"},[]] gives an empty
					// goodsList with takenEndTime "a" and takenStartTime "b".
					String goods_list = returnContent.getString(2);
					Gson gson = new Gson();
					List<GoodsModel> goodsList = gson.fromJson(goods_list,
							new TypeToken<List<GoodsModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("goodsList", goodsList);
					// The pickup times are stored as the raw strings from the reply; nothing here
					// parses them or checks their order.
					resultMap.put("takenEndTime", takenEndTime);
					resultMap.put("takenStartTime", takenStartTime);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			// There is no IOException branch here; an IOException from the request falls to the
			// generic catch below, which prints only its message.
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求商品评价列表
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showGradeService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getGoodsCommentsByPGM");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_Grade", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// returnContent must be an object holding both gradeCount and
					// goodsCommentList; it is looked up once per field, and a missing field throws
					// before any put.
					String gradeCount = result.getJSONObject("returnContent").getString("gradeCount");
					String returnContent = result.getJSONObject("returnContent").getString("goodsCommentList");
					Gson gson = new Gson();
					List<GoodsGradeModel> gradeList = gson.fromJson(
							returnContent, new TypeToken<List<GoodsGradeModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// gradeCount stays a String even when the server sends a number, so callers
					// parse it themselves before any arithmetic.
					resultMap.put("gradeCount", gradeCount);
					resultMap.put("gradeList", gradeList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 商品提交数据
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentCommitService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/common/commitOrder");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_IndentCommit", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				// Three outcomes: "1" gives orderNum and placeOrderTime, "2" gives a list of
				// GoodsLackModel, and any other code passes returnContent on as text.
				if (returnCode.equals("1")) {
					JSONObject returnContent = result.getJSONObject("returnContent");
					// returnCode and requestMethod are put before orderNum and placeOrderTime are
					// read, so if either field is missing the caller gets returnCode "1" with no
					// order number.
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("orderNum", returnContent.getString("orderNum"));
					resultMap.put("placeOrderTime", returnContent.getString("placeOrderTime"));
				} else if (returnCode.equals("2")) {
					// 缺货商品列表
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<GoodsLackModel> goodsList = gson.fromJson(returnContent,
							new TypeToken<List<GoodsLackModel>>() {}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The lack list uses the key goodsList, the same key showGoodsService uses for
					// GoodsModel items, so the caller must choose the cast by returnCode.
					resultMap.put("goodsList", goodsList);
				} else{
					// Failure codes here still require returnContent; a reply without it throws
					// JSONException and the map comes back empty.
					String returnContent = result.getString("returnContent");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("returnContent", returnContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求订单
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getOrdersByStatus");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_Indent", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				// On success the orders are decoded as IndentModel items under indentList; other
				// codes leave only the two envelope entries.
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<IndentModel> indentList = gson.fromJson(returnContent,
							new TypeToken<List<IndentModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("indentList", indentList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求订单页的红包列表
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentRedBagListService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getLuckyMoney");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			// This shares the ShowSever_Indent log tag with showIndentService, so replies from
			// both calls appear under one tag.
			Log.e("ShowSever_Indent", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<RedBagModel> redBagList = gson.fromJson(returnContent,
							new TypeToken<List<RedBagModel>>() {}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The RedBagModel list is stored under indentList, so callers read that key
					// and cast it to List<RedBagModel>.
					resultMap.put("indentList", redBagList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求订单详情
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentDetailService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getOrderDetail");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_IndentDetail", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// returnContent is an object: its itemList array becomes IndentDetailModel
					// entries, and its other fields are copied across one by one as strings.
					JSONObject returnContent = result.getJSONObject("returnContent");
					String itemList = returnContent.getString("itemList");
					Gson gson = new Gson();
					List<IndentDetailModel> indentList = gson.fromJson(itemList,
							new TypeToken<List<IndentDetailModel>>() {}.getType());
					// Three entries are put before the thirteen field reads below, so if any of
					// those keys is missing the caller gets returnCode "1" and indentList but only
					// the fields read so far.
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("indentList", indentList);
					resultMap.put("machineId",returnContent.getString("machineId"));
					resultMap.put("deviceCode",returnContent.getString("deviceCode"));
					resultMap.put("address",returnContent.getString("address"));
					resultMap.put("orderNum",returnContent.getString("orderNum"));
					resultMap.put("orderState",returnContent.getString("orderState"));
					// Money and count fields stay strings; a JSON number 12.5 is stored as "12.5",
					// so callers must parse these before computing with them.
					resultMap.put("totalFee",returnContent.getString("totalFee"));
					resultMap.put("discountMoney",returnContent.getString("discountMoney"));
					resultMap.put("realMoney",returnContent.getString("realMoney"));
					resultMap.put("totalNum",returnContent.getString("totalNum"));
					resultMap.put("mobileNum",returnContent.getString("mobileNum"));
					resultMap.put("placeOrderTime",returnContent.getString("placeOrderTime"));
					resultMap.put("takenStartTime",returnContent.getString("takenStartTime"));
					resultMap.put("takenEndTime",returnContent.getString("takenEndTime"));
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 取消订单
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentCancelService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/common/cancelOrder");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_IndentCancel", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The server's returnContent is kept as text under cancelResult; this method
					// does not check what it says.
					resultMap.put("cancelResult", returnContent);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 订单退款申请
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentRefundService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/customerOrderRefundApply");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			// The log tag names the customer-info call, so refund replies show up in the log under
			// that tag.
			Log.e("ShowSever_getCustomerBaseInfo", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The refund reply text is stored as is under refundResult; only the
					// returnCode of "1" is checked here.
					resultMap.put("refundResult", returnContent);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 查询用户基本信息接口
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showCustomerBaseInfoService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getCustomerBaseInfo");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("tag", "ShowSever_getCustomerBaseInfo" + response);
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// All four fields are read before any put, so a missing one leaves the map
					// empty rather than half filled.
					JSONObject jsonObjectChild = result.getJSONObject("returnContent");
					String balance = jsonObjectChild.getString("balance");
					String integral = jsonObjectChild.getString("integral");
					String coupon = jsonObjectChild.getString("coupon");
					// payPwdCheck is kept as the reply's text; any interpretation of it is left to
					// the caller.
					String payPwdCheck = jsonObjectChild.getString("payPwdCheck");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("balance", balance);
					resultMap.put("integral", integral);
					resultMap.put("coupon", coupon);
					resultMap.put("payPwdCheck",payPwdCheck);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 订单删除接口
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentDeleteService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/customerOrderDelete");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_IndentDelete", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The reply text goes under deleteResult; on other codes only the envelope
					// entries are returned.
					resultMap.put("deleteResult", returnContent);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 获取客户订单数量接口
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showIndentCountService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getOrderCountByStatus");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_IndentCount", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// Only orderAmountNum is taken from returnContent, and it is stored as text
					// under indentCount.
					String indentCount = result.getJSONObject("returnContent").getString("orderAmountNum");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("indentCount",indentCount);
				} else {
					// Failure replies pass returnContent on as text; reading it before the puts
					// means a reply without that field throws and leaves the map empty.
					String returnContent = result.getString("returnContent");
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("returnContent", returnContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 请求广告轮播图片
	 *
	 * @param jsonObject
	 * @return
	 */
	public Map<String, Object> showBannerService(JSONObject jsonObject) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String url = Constant.getBaseUrl().concat("/api/app/getAppAdPictures");
			String response = HttpRequestUtil.httpJsonPostmethod(jsonObject,
					url);
			Log.e("ShowSever_Banner", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				// The code is read from returnType, not returnCode, but stored under returnCode
				// below so callers check the same key as everywhere else; a reply carrying only
				// returnCode throws JSONException and the map comes back empty.
				String returnCode = result.getString("returnType");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<RecyclePictureModel> recyclePictures = gson.fromJson(returnContent,
							new TypeToken<List<RecyclePictureModel>>(){}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					// The decoded RecyclePictureModel items are stored under recyclePictures, and
					// only the "1" branch adds that key.
					resultMap.put("recyclePictures", recyclePictures);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 解析售货机列表响应
	 *
	 * @param response
	 * @return
	 */
	public Map<String, Object> showDeviceService(String response) {
		// Parses a reply already in hand: no request and no log, but otherwise the same steps and
		// keys as showDeviceService(JSONObject).
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// A null or empty response gives returnCode "-1".
		try {
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<DeviceModel> deviceList = gson.fromJson(returnContent,
							new TypeToken<List<DeviceModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("deviceList", deviceList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 解析商品列表响应
	 *
	 * @param response
	 * @return
	 */
	public Map<String, Object> showGoodsService(String response) {
		// Unlike showGoodsService(JSONObject), this expects returnContent to be the goods array
		// itself, not the three-element array with time objects, and puts no takenStartTime or
		// takenEndTime.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// If returnContent is an object rather than an array, Gson throws; that lands
					// in the generic catch and the map comes back empty.
					String returnContent = result.getString("returnContent");
					Gson gson = new Gson();
					List<GoodsModel> goodsList = gson.fromJson(returnContent,
							new TypeToken<List<GoodsModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("goodsList", goodsList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * 解析商品评价列表响应
	 *
	 * @param response
	 * @return
	 */
	public Map<String, Object> showGradeService(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// This overload still logs the reply under ShowSever_Grade, like the version that
			// makes the request.
			Log.e("ShowSever_Grade", String.valueOf(response));
			if (StringUtil.isNullOrEmpty(response)) {
				resultMap.put("returnCode", "-1");
				resultMap.put("requestMethod", "请求无返回数据");
			} else {
				JSONObject result = new JSONObject(response);
				String returnCode = result.getString("returnCode");
				String requestMethod = result.getString("requestMethod");
				if (returnCode.equals("1")) {
					// returnContent is fetched once and both fields are taken from it; the keys
					// gradeCount and gradeList match showGradeService(JSONObject), so callers can
					// treat both results alike.
					JSONObject returnContent = result.getJSONObject("returnContent");
					String gradeCount = returnContent.getString("gradeCount");
					String goodsCommentList = returnContent.getString("goodsCommentList");
					Gson gson = new Gson();
					List<GoodsGradeModel> gradeList = gson.fromJson(
							goodsCommentList, new TypeToken<List<GoodsGradeModel>>() {
							}.getType());
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
					resultMap.put("gradeCount", gradeCount);
					resultMap.put("gradeList", gradeList);
				} else {
					resultMap.put("returnCode", returnCode);
					resultMap.put("requestMethod", requestMethod);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("失败,原因：" + e.getMessage());
		}
		return resultMap;
	}

}
