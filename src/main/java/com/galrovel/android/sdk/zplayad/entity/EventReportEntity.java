/*
 * Carries one report event and turns it into the JSON body that EventReporter posts. Each field
 * becomes a key with the same name.
 */
package com.galrovel.android.sdk.zplayad.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报事件，event：2 开始下载，4 下载完成
 */
public class EventReportEntity {

	private String appKey;
	private String uuid;
	private String adName;
	private String adId;
	private int event;
	private int count;
	private int position;
	private int platform;
	private String initBackData;
	private int adType;
	private String extra1;
	private String extra2;

	public EventReportEntity(String appKey, String uuid, String adName, String adId, int event,
			int count, int position, int platform, String initBackData, int adType, String extra1,
			String extra2) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.adName = adName;
		this.adId = adId;
		this.event = event;
		this.count = count;
		this.position = position;
		this.platform = platform;
		this.initBackData = initBackData;
		this.adType = adType;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

	/**
	 * JSONObject.put with a null value removes the key, so a null string field is left out of the
	 * JSON.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appKey", appKey);
		json.put("uuid", uuid);
		json.put("adName", adName);
		json.put("adId", adId);
		json.put("event", event);
		json.put("count", count);
		json.put("position", position);
		json.put("platform", platform);
		json.put("initBackData", initBackData);
		json.put("adType", adType);
		json.put("extra1", extra1);
		json.put("extra2", extra2);
		return json;
	}
}
