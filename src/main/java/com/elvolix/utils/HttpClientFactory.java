/*
 * Hands out HTTP clients. The synchronous one comes from SynchronizeHttpClientFactory. One
 * AsyncHttpClient is created lazily and reused.
 */
package com.elvolix.utils;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.HttpClient;

public class HttpClientFactory {
	
	private static HttpClient client = null;
	private static AsyncHttpClient asyncClient = null;
	
	private HttpClientFactory(){}

	public static HttpClient getHttpClient() {
		return SynchronizeHttpClientFactory.getHttpClient();
	}
	
	public static AsyncHttpClient getAsyncHttpClient(){
		if (asyncClient == null) {
			asyncClient = new AsyncHttpClient();
		}
		return asyncClient;
	}
}
