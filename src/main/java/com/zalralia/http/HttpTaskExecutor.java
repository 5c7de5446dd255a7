/*
 * Runs HTTP tasks on a fixed pool of eight threads and reports each step to a TaskListener. submit
 * marks a task RUNNING and queues it. On a pool thread, executeTask first tries the response
 * cache, then opens an HttpURLConnection, sets timeouts and headers, uploads any POST body
 * (gzip-compressed when the task asks for it) and streams the response to the listener. The
 * volatile started flag, set by start(), gates all network work and is checked again after each
 * blocking step, together with the task's cancel flag. A 200 or 206 body is copied into the
 * response cache as it is read, and a partial copy is removed.
 */
package com.zalralia.http;

import com.zalralia.http.cache.CacheConfig;
import com.zalralia.http.cache.CacheReader;
import com.zalralia.http.cache.CacheWriter;
import com.zalralia.http.cache.HttpResponseCache;
import com.welledex.utils.ApsLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * 开始进行对一个{@link BaseNetTask}化进行http请求
 */
public class HttpTaskExecutor {
	private static final String tag = HttpTaskExecutor.class.getSimpleName();
	/**
	 * 为true时才允许执行任务
	 */
	private volatile boolean started = false;
	/* 线程锁*/
	private final Object lock = new Object();
	/**
	 * Created once in the constructor, and every submitted task runs on it.
	 */
	private ExecutorService executor = null;

	/*
	 * 缓存并发线程的最大数量
	 */
	private static final int threadNumber = 8;
	private TaskListener listener = null;

	/**
	 * 初始化一个任务列表的线程执行器
	 *
	 * @param listener
	 *            任务的监听器, 用以回调任务
	 */
	public HttpTaskExecutor(TaskListener listener) {
		this.listener = listener;
		// At most eight tasks run at once; further submissions wait in the fixed pool's queue.
		executor = Executors.newFixedThreadPool(threadNumber);
	}

	/**
	 * 提交任务数据给服务器
	 *
	 * @param task
	 *            任务对象
	 * @param needGzip
	 *            是否使用gzip压缩
	 * @return boolean 只有当返回true时候上传才成功
	 */
	private boolean uploadBody(BaseNetTask task, boolean needGzip) {
		// The entity takes precedence over raw body bytes. If neither is set, nothing is written,
		// but the stream is still opened and closed and true is returned.
		HttpURLConnection conn = task.getConnection();
		DataOutputStream output = null;
		GZIPOutputStream gzip = null;
		try {
			if (needGzip) {
				output = new DataOutputStream(conn.getOutputStream());
				// With gzip, finish() writes the gzip trailer so the server gets a complete
				// compressed stream before the output is closed.
				gzip = new GZIPOutputStream(output);
				if (task.getEntity() != null) {
					task.getEntity().writeTo(gzip);
					gzip.flush();
					gzip.finish();
				} else if (task.getBody() != null) {
					gzip.write(task.getBody());
					gzip.flush();
					gzip.finish();
				}
			} else {
				output = new DataOutputStream(conn.getOutputStream());
				if (task.getEntity() != null) {
					task.getEntity().writeTo(output);
					output.flush();
				} else if (task.getBody() != null) {
					output.write(task.getBody());
					output.flush();
				}
			}
		} catch (IOException e) {
			// An upload failure is reported here as ERROR_UPLOAD, so executeTask only has to
			// return 2.
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_UPLOAD);
			}
			return false;
		} finally {
			// Close errors are ignored, so the result stays whatever the upload itself produced.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * 设置http请求的请求头
	 *
	 * @param task
	 */
	private static void addRequestHeaders(BaseNetTask task) {
		// Runs before connect(), because request properties can no longer be changed once the
		// connection is open.
		Map<String, String> headers = task.getHeaders();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			String name = header.getKey(); // 获取Map集合的建
			String value = header.getValue(); // 获取Map集合的值
			task.getConnection().addRequestProperty(name, value);
		}
	}

	/**
	 * 从到缓存中读取数据, 如果成功则回调上层接口
	 *
	 * @param task
	 *            任务对象
	 * @return true:从缓存中读取成功，false:不能从缓存读取该数据
	 */
	private boolean readFromResponseCache(BaseNetTask task) {
		/*首先判断是否需要缓存*/
		if (!CacheConfig.enabled) {
			// Each guard below returns false, which sends executeTask on to the network: caching
			// is switched off globally, the task opts out, there is no cache instance, or there is
			// no reader for the URL within the task's max age.
			ApsLog.logDebug(tag, "readFromResponseCache global disable");
			return false;
		}
		String url = task.getUrl();
		if (!task.isCacheEnabled()) {
			ApsLog.logDebug(tag, "readFromResponseCache cache disable for:" + url);
			return false;
		}
		HttpResponseCache cache = HttpResponseCache.getInstance();
		if (cache == null) {
			ApsLog.logError(tag, "response cache null");
			return false;
		}
		CacheReader reader = cache.openReader(url, task.getCacheMaxAge());
		if (reader == null) {
			ApsLog.logError(tag, "response cache reader null");
			return false;
		}
		try {
			int len = 0;
			byte[] buff = new byte[8192];
			// Chunks of up to 8 KB go straight to the listener. If a read throws partway through,
			// the listener has already received the earlier chunks before false is returned and
			// the network request starts.
			while ((len = reader.read(buff)) > 0) {
				listener.onTaskData(task, buff, len);
			}
			ApsLog.logDebug(tag, "read from cache sucess url:" + url);
			// Updated under the cache's monitor, because up to eight pool threads may hit the
			// cache at once.
			synchronized (cache) {
				cache.hitCount += 1;
			}
			return true;
		} catch (Throwable e) {
			ApsLog.logDebug(tag, "read from cache failed url:" + url);
			e.printStackTrace();
			return false;
		} finally {
			HttpResponseCache.closeQuietly(reader);
		}
	}

	/**
	 * The entity length wins over the body bytes. The result is 0 when neither is set, so a POST
	 * with no body sends a Content-Length of 0.
	 */
	private static long getBodyLength(BaseNetTask task) {
		long length = 0;
		if (task.getEntity() != null) {
			length = task.getEntity().getContentLength();
		} else if (task.getBody() != null) {
			length = task.getBody().length;
		}
		return length;
	}

	/**
	 * 开始执行提交的任务做入口函数
	 *
	 * @param task
	 *            需要执行的提交
	 * @return 1:请求完成，2:请求失败
	 */
	final int executeTask(BaseNetTask task) {
		// 1 means no failure was returned: cache hits, cancellation and statuses reported through
		// onTaskError all count. 2 means the request failed.
		int result = 1;
		HttpURLConnection conn = null;
		try {
			// 配置连接信息
			task.prepare();
			if (listener != null) {
				listener.onTaskStart(task);
			}
			// The cache is read before the first started check, so cached data is delivered even
			// before start() has been called.
			if (readFromResponseCache(task)) {
				if (listener != null) {
					listener.onTaskStateChanged(task, true);
				}
				return result;
			}
			URL url = new URL(task.getUrl());
			// openConnection does not connect yet, so the timeouts and request properties set
			// below still take effect.
			conn = (HttpURLConnection) url.openConnection();
			// 连接超时
			conn.setConnectTimeout(task.getConnectTimeout());
			// 读取超时
			conn.setReadTimeout(task.getReadTimeout());
			Map<String, String> headers = task.getHeaders();
			// The key is looked up with this exact spelling, so a header named content-encoding
			// would not turn on compression.
			String encoding = headers.get("Content-Encoding");
			boolean needGzip = encoding != null && encoding.contains("gzip");
			// started must be true for network work to go on. Until start() is called every
			// uncached task returns 1 here. The same check follows each blocking step.
			if (!started || task.isCancelled()) {
				return result;
			}
			// Stored on the task, because uploadBody and readResponseBody fetch the connection
			// from there.
			task.setConnection(conn);
			if (task.getMethod() == HttpMethod.METHOD_POST) {
				// doOutput must be set before connecting, or uploadBody's getOutputStream call
				// fails.
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				// An entity of unknown length reports -1; no Content-Length is set for it.
				long length = getBodyLength(task);
				// A gzip body's compressed size differs from the raw length. For example, a
				// 1000-byte body may shrink to far fewer bytes, so no Content-Length is declared
				// for it.
				if (!needGzip && length >= 0) {
					conn.setRequestProperty("Content-Length", String.valueOf(length));
				}
			}
			// 添加HTTP头
			addRequestHeaders(task);
			conn.connect();
			/* 注意一些api在打开inputStream之前不会连接服务器
             * 注意getOutputStream会在上传post数据之前自动连接到服务器*/
			// 判断用户是否要取消操作
			if (!started || task.isCancelled()) {
				return result;
			}
			// 提交表单及文件
			if (task.getMethod() == HttpMethod.METHOD_POST) {
				// A failed upload was already reported inside uploadBody. The finally block still
				// disconnects and marks the task FINISHED.
				if (!uploadBody(task, needGzip)) {
					return 2;
				}
			}
			if (!started || task.isCancelled()) {
				return result;
			}
			/*********************读取远程服务器返回数据***************************/
			// 获取远程服务器返回代码
			int responseCode = conn.getResponseCode();
			task.setResponseCode(responseCode);
			ApsLog.logDebug(tag, "eventCode:" + responseCode);
			if (!started || task.isCancelled()) {
				return result;
			}
			// Only 200 and 206 read the body. The error statuses keep result 1; for example, a 401
			// reports ERROR_UNKNOWN and executeTask still returns 1.
			switch (responseCode) {
				case HttpStatus.SC_OK:
				case HttpStatus.SC_PARTIAL_CONTENT:
					// readResponseBody has already reported ERROR_DOWNLOAD, so this only signals
					// the unsuccessful end.
					if (!readResponseBody(task)) {
						if (listener != null) {
							listener.onTaskStateChanged(task, false);
						}
						result = 2;
						break;
					}
					if (listener != null) {
						listener.onTaskStateChanged(task, true);
					}
					break;
				case HttpStatus.SC_NOT_FOUND:
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
					if (listener != null) {
						listener.onTaskError(task, HttpError.ERROR_IO);
					}
					break;
				default:
					if (listener != null) {
						listener.onTaskError(task, HttpError.ERROR_UNKNOWN);
					}
					break;
			}
		} catch (MalformedURLException e) {
			// The two specific catches must stay ahead of IOException, because both are
			// IOException subclasses and would otherwise never be reached.
			result = 2;
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_MALFORMEDURL);
			}
		} catch (SocketTimeoutException ste) {
			ApsLog.logError(tag, "excuteHttpTask SocketTimeoutException" + ste.getMessage());
			result = 2;
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_CONNECT_TIMEOUT);
			}
		} catch (IOException e) {
			result = 2;
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_IO);
			}
		} catch (Exception e) {
			result = 2;
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_UNKNOWN);
			}
		} finally {
			// conn is still null on a cache hit or when the URL is malformed, so there is nothing
			// to disconnect then.
			if (conn != null) {
				//关闭http连接
				try {
					conn.disconnect();
				} catch (Throwable e) {
				}
			}
			// Set on every exit path, so submit rejects any later attempt to run the same task
			// again.
			task.setState(TaskState.FINISHED);
		}
		return result;
	}

	/**
	 * 读取http响应结果
	 *
	 * @param task
	 *            任务对象
	 * @return 是否读取成功,true成功，false失败
	 */
	private boolean readResponseBody(BaseNetTask task) {
		// cache stays null when caching is off, which turns off both the writer and the removal of
		// partial copies.
		HttpResponseCache cache = null;
		if (!CacheConfig.enabled) {
			ApsLog.logDebug(tag, "needWriteCache, global disable");
		} else if (!task.isCacheEnabled()) {
			ApsLog.logDebug(tag, "Write cache,  cache disable for:" + task.getUrl());
		} else {
			cache = HttpResponseCache.getInstance();
		}
		InputStream is = null;
		GZIPInputStream gzipIS = null;
		HttpURLConnection conn = task.getConnection();
		CacheWriter writer = null;
		try {
			is = conn.getInputStream();
			// These early exits return true, so executeTask reports success through
			// onTaskStateChanged even though no data was delivered.
			if (is == null || !started || task.isCancelled()) {
				return true;
			}
			byte[] buff = new byte[4096];
			int n;
			// Decompression follows the server's Content-Encoding, independent of whether the
			// request body was gzipped.
			String ce = conn.getHeaderField("Content-Encoding");
			//判断是否是gzip格式
			boolean useGzip = (ce != null && ce.contains("gzip"));
			//写入http缓存文件
			if (cache != null) {
				// openWriter may return null, in which case the body is only streamed and not
				// cached.
				writer = cache.openWriter(task.getUrl(), task.getCacheMaxAge());
			}
			if (useGzip) {
				// GZIPInputStream reads the gzip header here, so a malformed compressed response
				// throws IOException into the error path below.
				gzipIS = new GZIPInputStream(is);
				while ((n = gzipIS.read(buff)) != -1) {
					// Leaving the loop early still returns true, but the partial body is not kept
					// in the cache.
					if (started && !task.isCancelled()) {
						// Chunks are cached only when a listener exists, so with no listener
						// nothing is written to the cache.
						if (listener != null) {
							listener.onTaskData(task, buff, n);
							if (writer != null) {
								writer.write(buff, n);
							}
						}
					} else {
						break;
					}
				}
			} else {
				while ((n = is.read(buff)) != -1) {
					if (started && !task.isCancelled()) {
						if (listener != null) {
							listener.onTaskData(task, buff, n);
							if (writer != null) {
								writer.write(buff, n);
							}
						}
					} else {
						break;
					}
				}
			}
			// An early stop leaves n at its last count; that copy is then removed as after an
			// IOException.
			if (cache != null) {
				HttpResponseCache.closeQuietly(writer);
				if (n != -1) {
					cache.remove(task.getUrl());
				}
			}
			return true;
		} catch (IOException e) {
			// The listener may already hold some chunks. The partial cache entry is dropped so a
			// later read cannot return a truncated body.
			ApsLog.logDebug(tag, "download IOException" + e.getMessage());
			if (listener != null) {
				listener.onTaskError(task, HttpError.ERROR_DOWNLOAD);
			}
			if (cache != null) {
				HttpResponseCache.closeQuietly(writer);
				cache.remove(task.getUrl());
			}
			return false;
		} finally {
			if (gzipIS != null) {
				try {
					gzipIS.close();
				} catch (IOException ioe) {
					ApsLog.logDebug(tag, "download close IOException" + ioe.getMessage());
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					ApsLog.logDebug(tag, "download close IOException" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 开启任务执行
	 */
	public final void start() {
		// Nothing in this class sets the flag back to false, so once started the executor keeps
		// accepting network work.
		synchronized (lock) {
			started = true;
		}
	}

	/**
	 * 提交http请求任务到系统
	 *
	 * @param task
	 *            http请求任务
	 * @throws IllegalStateException
	 *             如果传入一个已经存在的任务，或者已经执行过的任务
	 */
	public final void submit(BaseNetTask task) {
		// A null task is ignored silently rather than rejected.
		if (task == null) {
			return;
		}
		TaskState state = task.getState();
		// Only RUNNING and FINISHED are rejected; any other state may be submitted.
		switch (state) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
		}
		// Set on the caller's thread before queuing, so submitting the same task a second time
		// throws even before its first run begins.
		task.setState(TaskState.RUNNING);
		TaskRunnable runnable = new TaskRunnable(this, task);
		executor.execute(runnable);
	}
}
