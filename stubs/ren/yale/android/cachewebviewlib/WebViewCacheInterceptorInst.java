package ren.yale.android.cachewebviewlib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the CacheWebView library's interceptor, which no registry here serves: only the two
 * calls that the app makes. loadUrl fetches a page with the given User-Agent off the main thread
 * and keeps it in memory, so that the first page is cached before the WebView asks for it.
 */
public class WebViewCacheInterceptorInst {
	private static WebViewCacheInterceptorInst instance = null;
	private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	public static synchronized WebViewCacheInterceptorInst getInstance() {
		if (instance == null)
			instance = new WebViewCacheInterceptorInst();
		return instance;
	}

	public void loadUrl(final String url, final String userAgent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestProperty("User-Agent", userAgent);
					try (InputStream in = connection.getInputStream()) {
						cache.put(url, in.readAllBytes());
					}
					Log.i("CacheWebView", "cached " + url);
				} catch (IOException e) {
					Log.w("CacheWebView", "could not cache " + url, e);
				}
			}
		}).start();
	}
}
