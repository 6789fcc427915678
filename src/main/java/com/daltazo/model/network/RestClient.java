/*
 * Holds one eagerly created Retrofit setup that every web service reaches through getInstance: an
 * OkHttp client with fixed timeouts and a header interceptor, a Gson converter, and the APIRouter
 * proxy built from them. It also offers a connectivity check that the services use to pick their
 * error messages, and a shared formatter for article dates.
 */
package com.daltazo.model.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltazo.DaltaZoApplication;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
	
	// Constants
	private static final String LOG_TAG = RestClient.class.getSimpleName();
	
	// Connection timeout values (seconds)
	private static final int CONNECT_TIMEOUT = 10;
	/**
	 * OkHttp treats a zero timeout as none, so writes never time out while reads give up after 60
	 * seconds.
	 */
	private static final int WRITE_TIMEOUT = 0;
	private static final int READ_TIMEOUT = 60;
	
	// Shared instance
	private static final RestClient sharedInstance = new RestClient();
	public static RestClient getInstance() {
		return sharedInstance;
	}
	
	// Properties
	private RequestHeadersInterceptor requestHeadersInterceptor;
	private Retrofit retrofit;
	private APIRouter apiRouter;
	private SimpleDateFormat articleDateFormatter;
	
	// Constructor
	@SuppressLint("SimpleDateFormat")
	private RestClient() {
		
		// Super
		super();
		
		// Request headers interceptor
		requestHeadersInterceptor = new RequestHeadersInterceptor();
		
		// Retrofit
		OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
				.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
				.addInterceptor(requestHeadersInterceptor);
		// The system property "api.base.url" points the client at another server of the API.
		retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("api.base.url", APIRouter.BASE_URL))
				.addConverterFactory(GsonConverterFactory.create())
				.client(httpClientBuilder.build())
				.build();
		// Any base URL, including one from the api.base.url property, must end in a slash or the
		// Retrofit builder above throws; create returns a proxy whose calls all share this client.
		apiRouter = retrofit.create(APIRouter.class);
		
		// Article dates formatter
		articleDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	}
	
	// Getter
	public boolean isOnline() {
		// Returns false when the service is unavailable or there is no active network; the
		// application instance supplies the context.
		ConnectivityManager cm = (ConnectivityManager) DaltaZoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
		    NetworkInfo info = cm.getActiveNetworkInfo();
		    return (info != null && info.isConnected());
		}
		return false;
	}
	public APIRouter getApiRouter() {
		return apiRouter;
	}
	public SimpleDateFormat getArticleDateFormatter() {
		return articleDateFormatter;
	}
	
}
