/*
 * Posts a form to any URL and returns the raw response text. If the reply reports ERROR
 * TOKENEXPIRED, it asks the token endpoint for a new LOGINID and stores it through Tool. It then
 * puts that ID into the caller's params and calls postData again recursively. A static counter
 * shared by all instances caps consecutive renewals, and any other reply resets it.
 */
package com.elvolix.service;

import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.SynchronizeHttpClientFactory;
import com.elvolix.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class PostDataService {
	/**
	 * Counts consecutive TOKENEXPIRED replies across all instances and threads.
	 */
	private static final AtomicInteger FAILEDCOUNT = new AtomicInteger();
	private HttpClient client = SynchronizeHttpClientFactory.getHttpClient();
	/**
	 * Shared by the recursive retry, which overwrites it, so the outer call returns the retried
	 * reply.
	 */
	private String responseInfo = "";
	
	public String postData(String url, Map<String, String> params){
		// Cleared first, so a failure before the body is read returns "" rather than an earlier
		// reply.
		responseInfo = "";
		HttpPost post = new HttpPost(url);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			postParams.add(new BasicNameValuePair(key, val));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			HttpResponse response = client.execute(post);
			responseInfo = EntityUtils.toString(response.getEntity());
			JSONArray resultObj = new JSONArray(responseInfo);
			HashMap<String, Object> postInfo = CommonUtils.getObjectFromJsonArray(resultObj);
			String errorMess = (String) postInfo.get("ERROR");
			if (errorMess != null && "TOKENEXPIRED".equals(errorMess)) {
				// The increment comes first, so renewal runs for counts 1 to 5. The sixth expired
				// reply in a row returns the expired-token body unchanged.
				if (FAILEDCOUNT.incrementAndGet() < 6) {
					List<NameValuePair> postParams2 = new ArrayList<NameValuePair>();
					postParams2.add(new BasicNameValuePair("LOGINID", Tool.getNewLoginId(null)));
					HttpPost posts = new HttpPost(MyUrl.getNewToken);
					posts.setEntity(new UrlEncodedFormEntity(postParams2, "UTF-8"));
					HttpResponse response2 = client.execute(posts);
					JSONArray jsonArray2 = new JSONArray(EntityUtils.toString(response2.getEntity()));
					HashMap<String, Object> postInfo2 = CommonUtils.getObjectFromJsonArray(jsonArray2);
					// Without SUCCESS no retry happens, and the original expired-token body is
					// returned.
					if (postInfo2.containsKey("SUCCESS")) {
						if (postInfo2.containsKey("LOGINID")) {
							Tool.writeToSharedPreferences((String) postInfo2.get("LOGINID"));
						}
						//重新再请求一次提交的数据
						params.put("LOGINID", Tool.getNewLoginId(null));
						// The return value is ignored on purpose: the retry's text is already in
						// responseInfo. The caller's params map now holds the new LOGINID.
						postData(url, params);
					}
				}
			} else {
				FAILEDCOUNT.set(0);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return responseInfo;
	}
}
