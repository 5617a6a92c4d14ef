/*
 * Lazily created singleton that runs HTTP GETs on a cached thread pool. Each request hands the
 * body from HttpUtil to the wrapper, and the wrapper posts it to its Handler, so the result
 * arrives on that Handler's thread rather than the pool thread.
 */
package cn.xiaoneng.util2;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous http GET; the reply reaches the wrapper's Handler (see HttpHandlerWrapper).
 */
public class HttpClient {

	private static HttpClient instance = null;
	/**
	 * A cached pool creates threads as requests arrive and reuses idle ones, so concurrent
	 * requests do not wait for each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * 在后台线程执行http get操作
	 */
	public void request(final HttpHandlerWrapper wrapper, final String url, Handler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// onResult runs on the pool thread; the wrapper's Handler moves the result onto
				// its own thread.
				wrapper.onResult(HttpUtil.performGetRequestToString(url));
			}
		});
	}

	/**
	 * This overload and the other names below all run the same GET as request(wrapper, url,
	 * handler).
	 */
	public void request(HttpHandlerWrapper wrapper, String url, Handler handler, Object params) {
		request(wrapper, url, handler);
	}

	public void sendRequest(HttpHandlerWrapper wrapper, String url, Handler handler) {
		request(wrapper, url, handler);
	}

	public void sendRequestWithParams(HttpHandlerWrapper wrapper, String url, Handler handler, Object params) {
		request(wrapper, url, handler);
	}

	public void get(HttpHandlerWrapper wrapper, String url, Handler handler, Object params) {
		request(wrapper, url, handler);
	}
}
