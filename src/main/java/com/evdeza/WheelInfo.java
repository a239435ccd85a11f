/*
 * Holds a server reply that lists ad pictures: returnContent is a list of InfoUrl entries, each
 * carrying a link, description, id, name, type, picture address and sort number as strings.
 * requestMethod and returnType have no accessors here.
 */
package com.evdeza;

import java.util.ArrayList;

public class WheelInfo {

	private String requestMethod;
	private String returnType;
	private ArrayList<InfoUrl> returnContent;
	
	public ArrayList<InfoUrl> getReturnContent() {
		return returnContent;
	}

	public void setReturnContent(ArrayList<InfoUrl> arrayList) {
		this.returnContent = arrayList;
	}




	/**
	 * Non-static inner class, so each instance belongs to an enclosing WheelInfo; every field is a
	 * String, including picSortNum.
	 */
	class InfoUrl{
		
		private String adHrefUrl;
		private String adPicDesc;
		private String adPicId;
		private String adPicName;
		private String adPicType;
		private String adPicUrl;
		private String picSortNum;

		public String getAdHrefUrl() {
			return adHrefUrl;
		}

		public void setAdHrefUrl(String adHrefUrl) {
			this.adHrefUrl = adHrefUrl;
		}

		public String getAdPicDesc() {
			return adPicDesc;
		}

		public void setAdPicDesc(String adPicDesc) {
			this.adPicDesc = adPicDesc;
		}

		public String getAdPicId() {
			return adPicId;
		}

		public void setAdPicId(String adPicId) {
			this.adPicId = adPicId;
		}

		public String getAdPicName() {
			return adPicName;
		}

		public void setAdPicName(String adPicName) {
			this.adPicName = adPicName;
		}

		public String getAdPicType() {
			return adPicType;
		}

		public void setAdPicType(String adPicType) {
			this.adPicType = adPicType;
		}

		public String getAdPicUrl() {
			return adPicUrl;
		}

		public void setAdPicUrl(String adPicUrl) {
			this.adPicUrl = adPicUrl;
		}

		public String getPicSortNum() {
			return picSortNum;
		}

		public void setPicSortNum(String picSortNum) {
			this.picSortNum = picSortNum;
		}

		@Override
		public String toString() {
			// Builds a one-line dump of all seven fields, printing null for any that are unset.
			return "InfoUrl [adHrefUrl=" + adHrefUrl + ", adPicDesc="
					+ adPicDesc + ", adPicId=" + adPicId + ", adPicName="
					+ adPicName + ", adPicType=" + adPicType + ", adPicUrl="
					+ adPicUrl + ", picSortNum=" + picSortNum + "]";
		}

	}
	

			
}
