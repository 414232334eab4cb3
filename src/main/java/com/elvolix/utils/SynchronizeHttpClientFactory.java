/*
 * Lazily builds one pooled HttpClient that all callers share; because the method is synchronized,
 * threads racing on the first call still create only one client.
 */
package com.elvolix.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class SynchronizeHttpClientFactory {

	private static HttpClient client = null;

	private SynchronizeHttpClientFactory() {}

	/**
	 * 线程安全的共享HttpClient（服务器地址都是http）
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			manager.setMaxTotal(20);
			// The per-route limit equals the total, so a single server can use all 20 pooled
			// connections.
			manager.setDefaultMaxPerRoute(20);
			client = HttpClients.custom().setConnectionManager(manager).build();
		}
		return client;
	}
}
