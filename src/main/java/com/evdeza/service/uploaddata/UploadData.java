/*
 * Builds the JSON request bodies sent to the server, one static method per request; each creates a
 * fresh JSONObject, copies its arguments or Bundle entries into fixed keys and returns it without
 * sending anything. No state is shared between calls. A JSONException is only printed, so the
 * caller gets the object with whatever keys were set before the failure. Two builders turn
 * collections into JSONArray children: order items from a Bag of goods, and order numbers from a
 * list of order models.
 */
package com.evdeza.service.uploaddata;

import android.os.Bundle;

import com.evdeza.entity.GoodsModel;
import com.evdeza.entity.IndentModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据到服务器工具类
 */
public class UploadData  
{
	/**
	 * 上传设备信息
	 * @param companyId
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static JSONObject uploadDeviceData(String companyId,String longitude,String latitude)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			// An empty companyId leaves that key out entirely, while longitude and latitude are
			// written as given.
			if(!companyId.equals(""))
			{
				jobject.put("companyId", companyId);
			}
			jobject.put("longitude", longitude);
			jobject.put("latitude", latitude);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 上传搜索的位置信息
	 * @param position
	 * @return
	 */
	public static JSONObject uploadSearchData(String position)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("locationName", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;

	}
	
	/**
	 * 上传主界面加载商品的数据
	 * @param deviceCode
	 * @param modelId
	 * @param orderTime
	 * @return
	 */
	public static JSONObject uploadGoodsData(String deviceCode,String modelId,String orderTime)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("deviceCode", deviceCode);
			jobject.put("modelId", modelId);
			jobject.put("orderTime", orderTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 上传订单数据
	 * @param bundle
	 * @return
	 */
	public static JSONObject uploadIndentCommitData(Bundle bundle)
	{
		JSONObject jsonObject = new JSONObject();
	
		// A null bundle returns an empty object with no keys.
		if(null != bundle)
		{
			
			// The goods bag is read back from the bundle under the key goodsBag, and each of its
			// elements is cast to GoodsModel below.
			Bag bag =  (Bag)bundle.getSerializable("goodsBag");
		
			JSONArray array = new JSONArray();
			JSONObject childRecord;
			String goodsId = "";
			String goodsNum = "";
			
			// uniqueSet visits each distinct goods entry once and getCount gives how many times it
			// was added, so a bag holding A twice and B once becomes [{goodsId:A, goodsNum:"2"},
			// {goodsId:B, goodsNum:"1"}]; counts are sent as strings.
			for (Iterator iterator = bag.uniqueSet().iterator(); iterator.hasNext();) 
			{
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				 childRecord = new JSONObject();
				
				goodsId = goodsModel.getGoodsId();
				goodsNum = bag.getCount(goodsModel) + "";
				
				try 
				{
					childRecord.put("goodsId", goodsId);
					childRecord.put("goodsNum", goodsNum);
					 
					array.put(childRecord);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			try 
			{
				// Missing bundle entries here default to the literal text "null" rather than being
				// omitted; commitMode is fixed at "1" in this request, while the cancel request
				// reads it from the bundle.
				jsonObject.put("deviceCode",bundle.getString("deviceCode","null"));
				jsonObject.put("totalAmount", bundle.getString("totalAmount","null"));
				jsonObject.put("orderItemList", array); 
				jsonObject.put("commitMode", "1");
				
				jsonObject.put("mobileNum",bundle.getString("mobileNum","null"));
				jsonObject.put("customerId",bundle.getString("customerId","null"));
				jsonObject.put("takenStartTime", bundle.getString("takenStartTime","null"));
				jsonObject.put("takenEndTime", bundle.getString("takenEndTime","null"));
				jsonObject.put("discountMoney", bundle.getString("discountMoney","null"));
				// With a null default, an absent luckyMoney or luckyMoneyId makes put remove the
				// key, so these two fields are left out rather than sent as "null".
				jsonObject.put("luckyMoney", bundle.getString("luckyMoney",null));
				System.out.println(bundle.getString("luckyMoney","null"));
				jsonObject.put("luckyMoneyId", bundle.getString("luckyMoneyId",null));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
	
	/**
	 * 上传等级页面数据
	 * @param machineId
	 * @param goodsId
	 * @return
	 */
	public static JSONObject uploadGradeData(String machineId,String goodsId)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("machineId", machineId);
			jobject.put("goodsId", goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 上传订单中心加载数据
	 * @param customerId
	 * @param orderStatus
	 * @return
	 */
	public static JSONObject uploadIndentData(String customerId,String orderStatus)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("customerId", customerId);
			jobject.put("orderStatus", orderStatus);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 上传订单详情
	 * @param orderNum
	 * @return
	 */
	public static JSONObject uploadIndentDetailData(String orderNum)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("orderNum", orderNum);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 订单取消
	 * @param bundle
	 * @return
	 */
	public static JSONObject uploadIndentCancelData(Bundle bundle)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			// bundle.get returns the raw stored object, and a key absent from the bundle gives
			// null, which put treats as removing the key, so missing entries are omitted.
			jobject.put("deviceCode", bundle.get("deviceCode"));
			jobject.put("orderNum", bundle.get("orderNum"));
			jobject.put("mobileNum", bundle.get("mobileNum"));
			jobject.put("customerId", bundle.get("customerId"));
			jobject.put("commitMode",bundle.get("commitMode"));
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 申请退款
	 * @param customerId
	 * @param orderNum
	 * @return
	 */
	public static JSONObject uploadIndentRefundData(String customerId,String orderNum)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("customerId", customerId);
			jobject.put("orderNum", orderNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
	
	/**
	 * 删除订单
	 * @param bundle
	 * @return
	 */
	public static JSONObject uploadIndentDeleteData(Bundle bundle)
	{
		List<IndentModel> listModel = new ArrayList<IndentModel>();
		
		// The list must be stored under orderNumList as a serializable List of IndentModel; the
		// cast is unchecked.
		listModel = (List<IndentModel>) bundle.getSerializable("orderNumList");	
		
		String customerId = bundle.getString("customerId");
		
		JSONArray array = new JSONArray();
		
		// Each order model contributes one child object holding only its order number, in list
		// order, so two orders give [{orderNum:...}, {orderNum:...}].
		for(int i = 0; i < listModel.size(); i++)
		{
			try 
			{
				JSONObject jobject = new JSONObject();

				jobject.put("orderNum", listModel.get(i).getOrderNum());
				array.put(jobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("customerId", customerId);
			jsonObject.put("orderNumList", array);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}
	/**
	 * 查询订单消息数量
	 * @param customerId
	 * @return
	 */
	public static JSONObject uploadIndentCountData(String customerId)
	{
		JSONObject jobject = new JSONObject();
		
		try 
		{
			jobject.put("customerId", customerId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}

	/**
	 * 上传顶部广告传的参数
	 * @param adPicType
	 * @return
	 */
	public static JSONObject uploadBanneradPicType(String adPicType){
		JSONObject jobject = new JSONObject();

		try
		{
			jobject.put("adPicType", adPicType);

		}catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}
}
