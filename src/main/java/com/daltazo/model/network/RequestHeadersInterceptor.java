/*
 * OkHttp interceptor that copies every outgoing request with its Accept header set to JSON,
 * replacing any earlier value, then passes the copy on down the chain.
 */
package com.daltazo.model.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every API request carries: the API answers in JSON.
 */
public class RequestHeadersInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request().newBuilder()
				.header("Accept", "application/json")
				.build();
		return chain.proceed(request);
	}
}
