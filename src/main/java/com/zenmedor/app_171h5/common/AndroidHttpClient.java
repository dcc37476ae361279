package com.zenmedor.app_171h5.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The HTTP client the API requests share, with connect and read timeouts. Connections are pooled,
 * so a caller must consume or abort each response to hand its connection back.
 */
public class AndroidHttpClient {
	/** 连接和读取超时，毫秒 */
	private static final int TIMEOUT = 20 * 1000;

	private final CloseableHttpClient mClient;

	public AndroidHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		// Plain http only: the portal's API and downloads are served over http.
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setMaxTotal(20);
		connections.setDefaultMaxPerRoute(10);
		mClient = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(connections).build();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}
}
