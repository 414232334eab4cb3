/*
 * Swaps a login ID for a new one by posting it to the token endpoint. On a 200 reply it stores a
 * flag taken from the new ID under "suibian", then saves the ID through Tool. It blocks on the
 * shared synchronous client until the server answers.
 */
package com.elvolix.service;

import com.telbeto.ui.MyApplication;
import com.elvolix.url.MyUrl;
import com.elvolix.utils.CommonUtils;
import com.elvolix.utils.HttpClientFactory;
import com.elvolix.utils.Tool;

import framework.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class GetNewTokenService {
	/**
	 * Same client that SynchronizeHttpClientFactory hands out, because
	 * HttpClientFactory.getHttpClient delegates there.
	 */
	private HttpClient client = HttpClientFactory.getHttpClient();
	public void getNewTokenWay(String LOGINID) {
		HttpPost getNewToken = new HttpPost(MyUrl.getNewToken);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("LOGINID", LOGINID));
		try {
			getNewToken.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse respone = client.execute(getNewToken);
			// The body is read before the status check, so it is logged whatever the status code.
			String response = EntityUtils.toString(respone.getEntity());
			System.out.println("获取新的toke:"+response);
			if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONArray jsonArray = new JSONArray(response);
				HashMap<String, Object> postInfo = CommonUtils.getObjectFromJsonArray(jsonArray);
				String newLoginId = postInfo.get("LOGINID").toString();
				System.out.println("获取新的LoginId:"+newLoginId);
				
				// Base64-decodes the ID, splits it on dashes and takes the fifth field. With fewer
				// than five fields this throws, and the catch skips both writes.
				String isFlag = Base64.decode(newLoginId).split("-")[4];
				System.out.println("简历标志位:"+isFlag);
				if(isFlag != null){
					// Flag "1" stores "0"; any other value stores "2".
					if(!isFlag.equals("1")){
						MyApplication.prefrence.edit().putString("suibian", "2").commit();
					} else{
						MyApplication.prefrence.edit().putString("suibian", "0").commit();
					}
				}
				// Reached only when decoding succeeded, so an undecodable ID is never saved.
				Tool.writeToSharedPreferences(newLoginId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
