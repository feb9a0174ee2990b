/*
 * Runs one HTTP request on a worker thread and reports to a HttpRequestListener through a Handler.
 * The listener gets a start event, then the body on success, an error text or a fallback to a
 * cached copy, and then a finish event. run() calls RequestWork, which loops materializeRequest
 * through the client's retry handler. materializeRequest applies headers, may redirect to a server
 * taken from a system property, executes the request and passes the response to
 * sendResponseMessage. A successful body is also saved to a text file named after requestname,
 * which the local fallback reads back.
 */
package com.zenmelin.base.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenmelin.base.notice.HttpRequestListener;
import com.zenmelin.base.util.FileUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable {
	/**
	 * These fields are shared by the worker, the file threads and the handler: content and error
	 * are set just before the message that reports them is sent, and handleMessage reads them.
	 */
	private Message message;
	private String content;
	private String error = "";
	// 文件保存路径
	private static final String FILEPATH = "/mnt/sdcard/chakeshe/";
	// 网络有问题或网址有误
	private static final int ONERROR = 4;
	// 读取本地文件
	private static final int ONLOCAL = 3;
	// 请求成功
	private static final int ONSUCCESS = 2;
	// 请求结束
	private static final int ONONFINISH = 1;
	// 请求开始
	private static final int ONSTART = 0;

	// 请求类
	private HttpUriRequest uriRequest;

	// 请求类型 context
	private HttpContext httpContext;
	// 请求类型
	private String requestname;
	// http请求客户端
	private DefaultHttpClient client;
	// 请求头数据
	private Map<String, String> headers;
	private String encoding = "UTF-8";
	private HttpRequestListener requestListener;
	/**
	 * Counts failed attempts across the retry loop, so the first failure passes 1 and the second
	 * passes 2; it is never reset between calls to run().
	 */
	private int executionCount;
	// 是否以前的本地数据保存
	private boolean recordbool;

	/**
	 * The handler field is built here with the no-argument Handler constructor, so the object must
	 * be created on a thread with a Looper, and every listener callback runs on that thread.
	 */
	public HttpRequest(DefaultHttpClient client, HttpUriRequest request,
			HttpContext context, String requestname,
			Map<String, String> headers, HttpRequestListener listener,
			String encoding, boolean boolrecord) {

		this.client = client;
		this.headers = headers;
		this.uriRequest = request;
		this.httpContext = context;
		this.requestname = requestname;
		this.requestListener = listener;
		this.encoding = encoding;
		this.recordbool = boolrecord;
	}

	@Override
	public void run() {
		// Failures that RequestWork reports itself end in a normal return, so the finish event
		// still follows them. Only an exception that escapes RequestWork reaches the catch below,
		// such as the ConnectException after retries or an IllegalArgumentException from a
		// malformed server property.
		try {
			// 开始请求事件
			message = Message.obtain();
			message.what = ONSTART;
			handler.sendMessage(message);
			// 执行该方法开始请求
			RequestWork();
			// 请求完成事件
			message = Message.obtain();
			message.what = ONONFINISH;
			handler.sendMessage(message);
		} catch (Exception e) {
			// 重试已放弃：有本地数据则读取，否则返回错误，然后结束
			message = Message.obtain();
			message.what = recordbool ? ONLOCAL : ONERROR;
			error = "请查看您的网络是否畅通或请求网址不存在！";
			handler.sendMessage(message);
			message = Message.obtain();
			message.what = ONONFINISH;
			handler.sendMessage(message);
		}

	}

	/**
	 * Unknown-host, socket and timeout errors are reported at once and return without a retry;
	 * other IOExceptions and NullPointerExceptions go to the retry handler. SocketTimeoutException
	 * is not a SocketException, so it reaches its own catch, which carries the timeout text.
	 */
	private void RequestWork() throws IOException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		while (retry) {
			try {
				materializeRequest();
				return;
			} catch (UnknownHostException e) {
				if (handler != null) {
					message = Message.obtain();
					// 判断是否存在本地保存数据，有则读取否则返回错误
					if (recordbool) {
						message.what = ONLOCAL;
					} else {
						message.what = ONERROR;
					}
					error = "请查看您的网络是否畅通或请求网址不存在！";
					handler.sendMessage(message);
				}
				return;
			} catch (SocketException e) {
				if (handler != null) {
					message = Message.obtain();
					// 判断是否存在本地保存数据，有则读取否则返回错误
					if (recordbool) {
						message.what = ONLOCAL;
					} else {
						message.what = ONERROR;
					}
					error = "请查看您的网络是否畅通或请求网址不存在！";
					handler.sendMessage(message);
				}
				return;
			} catch (SocketTimeoutException e) {

				if (handler != null) {
					message = Message.obtain();
					// 判断是否存在本地保存数据，有则读取否则返回错误
					if (recordbool) {
						message.what = ONLOCAL;
					} else {
						message.what = ONERROR;
					}
					error = "请求连接超时！";
					handler.sendMessage(message);

				}
				return;
			} catch (IOException e) {
				cause = e;
				// Retrying stops once the client's retry handler says no; the loop then exits and
				// the last cause is rethrown wrapped in a ConnectException, which run() reports as
				// an error (or the local data) and a finish event.
				retry = retryHandler.retryRequest(cause, ++executionCount,
						httpContext);
			} catch (NullPointerException e) {
				cause = new IOException("NPE in HttpClient" + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount,
						httpContext);
			}
		}

		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}

	// 开始连接
	private void materializeRequest() throws IOException {
		// When the worker is interrupted, nothing is executed or reported, so the listener sees
		// only the start and finish events.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		try {
			// 添加头数据
			setHeaders(uriRequest);
			// 设置了 idphoto.server 时发往它的地址（协议、主机、端口），路径和参数不变
			HttpHost server = getServerHost();
			// 获取响应对象
			HttpResponse response = server != null ? client.execute(server, uriRequest, httpContext) : client
					.execute(uriRequest, httpContext);
			if (!Thread.currentThread().isInterrupted()) {
				// 发送消息事件
				sendResponseMessage(response);
			}
		} catch (IOException e) {
			if (!Thread.currentThread().isInterrupted()) {
				throw e;
			}
		}
	}

	// 处理请求返回的数据
	private void sendResponseMessage(HttpResponse response) {
		// Only status 200 counts as success; any other code, 404 or 204 for example, is handled
		// like a network failure.
		if (response.getStatusLine().getStatusCode() == 200) {
			try {
				String responseBody = "";
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Buffering reads the whole body into memory before it is decoded with the
					// configured encoding; a missing entity leaves the body empty.
					entity = new BufferedHttpEntity(entity);
					responseBody = EntityUtils.toString(entity, encoding);
				}
				if (handler != null) {

					// An empty body is not treated as success, so a 200 with no content falls back
					// to the cache or to an error.
					if (responseBody != null && !responseBody.equals("")) {
						message = Message.obtain();
						message.what = ONSUCCESS;
						content = responseBody;
						// 开辟文件保存线程
						new Thread(new FileThread(responseBody, 0)).start();
						// 消息事件
						handler.sendMessage(message);
					} else {
						message = Message.obtain();
						// 判断是否存在本地保存数据，有则读取否则返回错误
						if (recordbool) {
							message.what = ONLOCAL;
						} else {
							message.what = ONERROR;
						}
						error = "请查看您的网络是否畅通或请求网址不存在！";
						handler.sendMessage(message);
					}
				}
			} catch (IOException e) {
				if (handler != null) {
					message = Message.obtain();
					// 判断是否存在本地保存数据，有则读取否则返回错误
					if (recordbool) {
						message.what = ONLOCAL;
					} else {
						message.what = ONERROR;
					}
					error = "请查看您的网络是否畅通或请求网址不存在！";
					handler.sendMessage(message);
				}
			}
		} else {
			if (handler != null) {
				message = Message.obtain();
				// 判断是否存在本地保存数据，有则读取否则返回错误
				if (recordbool) {
					message.what = ONLOCAL;
				} else {
					message.what = ONERROR;
				}
				error = "请查看您的网络是否畅通或请求网址不存在！";
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 添加头数据
	 * 
	 * @param request
	 */
	private void setHeaders(HttpUriRequest request) {
		if (headers != null) {
			for (String str : headers.keySet()) {
				// A header from the map replaces one already on the request, but only the first
				// header with that name is removed, so any further duplicates stay.
				if (request.containsHeader(str))
					request.removeHeader(request.getFirstHeader(str));
				request.addHeader(str, headers.get(str));

			}
		}
	}

	// 系统属性 idphoto.server（如 http://127.0.0.1:40123/）给出的服务器，未设置时为 null
	private static HttpHost getServerHost() {
		String server = System.getProperty("idphoto.server");
		if (server == null || server.length() == 0) {
			return null;
		}
		// A value without a port gives -1, which HttpHost takes as the scheme's default port; a
		// malformed value makes URI.create throw an unchecked exception, which run() catches.
		URI uri = URI.create(server);
		return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
	}

	// 检测sdcard
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 和页面交互的消息机制
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case ONERROR:
				requestListener.OnError(error);
				break;
			// ONLOCAL does not reach the listener directly. It starts a FileThread in read mode,
			// which posts ONSUCCESS or ONERROR later from its own thread, so that result can
			// arrive after ONONFINISH.
			case ONLOCAL:
				Log.e("请求网络失败==>", error);
				Log.e("提醒===>", "开始读取本地缓存数据，以保证数据畅通！");
				new Thread(new FileThread("", 1)).start();
				break;
			case ONSUCCESS:
				requestListener.OnSuccess(content, requestname);
				break;
			case ONONFINISH:
				requestListener.OnFinish();
				break;
			case ONSTART:
				requestListener.OnStart();
				break;
			}

		}
	};

	// 文件保存线程
	private class FileThread implements Runnable {
		private String conten;
		// 值为0表示保存数据，值为1表示读取文件数据
		private int code;

		public FileThread(String content, int code) {

			this.code = code;
			this.conten = content;
		}

		@Override
		public void run() {
			switch (code) {
			case 0:
				if (hasSdcard()) {

					// The file is overwritten, not appended to, so a requestname of news keeps
					// only its latest body in news.txt under FILEPATH.
					FileUtils.writeFile(FILEPATH + requestname + ".txt",
							conten, false);

				}
				break;
			case 1:
				// Sends ONSUCCESS only when the cache has content, otherwise an error; the
				// message is this thread's own, not the worker's field.
				Message msg = Message.obtain();
				msg.what = ONSUCCESS;
				if (hasSdcard()) {

					// Without external storage, content keeps its earlier value, null if no body
					// was received, so the check below sends ONERROR with the error text already
					// set.
					content = FileUtils.readFile(
							FILEPATH + requestname + ".txt", "UTF-8")
							.toString();

				}
				// 如果当前没有数据，返回网络错误
				if (content == null || content.equals("")) {
					msg.what = ONERROR;
				}
				handler.sendMessage(msg);
				break;

			}

		}

	}

}
