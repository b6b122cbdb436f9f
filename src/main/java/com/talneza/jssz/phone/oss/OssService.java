/*
 * Wraps one lazily built OSS client as a process-wide singleton that uploads a local file to a
 * fixed bucket and downloads an object from it, reporting progress and outcome through
 * OnProgressListener. Uploads are tracked in mTask, and starting a new upload first cancels the
 * tracked one through taskCancel, so only one upload is tracked at a time. Downloads hand their
 * task back to the caller and are not stored. The isCancel flag is shared: taskCancel sets it,
 * while saveToFile clears it when a copy starts and stops writing once it turns true. So
 * taskCancel, and any new upload, also aborts a download that is being written to disk.
 */
package com.talneza.jssz.phone.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.javascript.AppActivity;

public class OssService {
	private OSSClient mOss; // oss客户端
	private String mBucket; // bucket
	/**
	 * Only the most recent upload task is kept here; download tasks are never stored.
	 */
	private OSSAsyncTask mTask;

	/**
	 * Written by taskCancel on the caller's thread and read inside the download callback's copy
	 * loop, which may run on another thread, so it must be volatile.
	 */
	private volatile boolean isCancel = false; // 是不是已经取消了

	public OSSClient getOss() {
		return mOss;
	}

	public String getBucket() {
		return mBucket;
	}

	/**
	 * Builds the client against CNAME rather than ENDPOINT, so every request goes through the
	 * bound domain. Credentials are fetched from the STS server by the provider. The settings
	 * oss.stsserver and oss.cname, when set, take the place of the two addresses.
	 */
	private static OssService initOSS(Context context) {
		// 运用STS认证方式
		OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(System.getProperty("oss.stsserver", OssConfig.STSSERVER));

		// 该配置类如果不设置，会有默认配置，具体可看该类
		ClientConfiguration conf = new ClientConfiguration();
		// 15 * 1000 = 15000 ms, since the SDK takes milliseconds.
		conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
		conf.setSocketTimeout(15 * 1000); // socket超时，15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(5); // 失败后最大重试次数
		
		OSSClient oss = new OSSClient(context, System.getProperty("oss.cname", OssConfig.CNAME), credentialProvider, conf);
		return new OssService(oss, OssConfig.BUCKETNAME);
	}

	private static OssService mInstance;
	/**
	 * The context only matters on the first call, when the client is built; after that the stored
	 * instance is returned.
	 */
	public static OssService getInstance() {
		return getInstance(AppActivity.getContext());
	}
	
	/**
	 * Double-checked locking: only a caller that still finds mInstance null inside the lock builds
	 * the client, so two first calls do not build two clients.
	 */
	public static OssService getInstance(Context context) {
		if (mInstance == null) {
			synchronized (OssService.class) {
				if (mInstance == null) {
					mInstance = initOSS(context);
				}
			}
		}
		return mInstance;
	}

	private OssService(OSSClient client, String bucketName) {
		this.mOss = client;
		this.mBucket = bucketName;
	}

	/**
	 * 取消oss多线程
	 */
	public void taskCancel() {
		// The flag is set before the null check, so a download copy in progress stops even when no
		// upload task exists.
		isCancel = true;
		if (mTask == null || mTask.isCanceled())
			return;

		// Waits for the cancelled task to end so it cannot overlap the next request, then clears
		// the field so a repeated call returns early.
		mTask.cancel();
		mTask.waitUntilFinished();
		mTask = null;
	}

	/**
	 * 上传文件至oss
	 * 
	 * @param uploadKey
	 *            上传服务端的地址
	 * @param uploadFile
	 *            本地文件地址
	 */
	public void uploadFileAsync(String uploadKey, String uploadFile, final OnProgressListener listener) {

		// An empty key fails at once through the listener, without sending any request.
		if (uploadKey.equals("")) {
			if (listener != null)
				listener.onFailure();

			return;
		}

		// 文件不存在
		File file = new File(uploadFile);
		// A missing local file also fails before any network work starts.
		if (file.exists() == false) {
			if (listener != null)
				listener.onFailure();
			return;
		}

		PutObjectRequest put = new PutObjectRequest(mBucket, uploadKey, uploadFile);
		// Asks the SDK to check the transfer with a CRC64 checksum.
		put.setCRC64(OSSRequest.CRC64Config.YES);

		// 设置进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				if (listener != null) {
					listener.onProgress(currentSize, totalSize);
				}

			}
		});

		// Cancelling here also sets isCancel, which aborts any download currently being saved to
		// disk.
		taskCancel(); // 每次只允许一个oss 多线程任务

		mTask = mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion,
					ServiceException serviceException) {
				// Only one exception is logged, the client one taking priority; the listener gets
				// no details either way.
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
					Log.w("JS", "clientExcepion:" + clientExcepion.toString());
				} else if (serviceException != null) {
					// 服务异常
					serviceException.printStackTrace();
					Log.w("JS", "serviceException:" + serviceException.toString());
				}

				if (listener != null) {
					listener.onFailure();
				}
			}
		});
	}

	/**
	 * @param fileName
	 *            服务器文件地址
	 * @param localFile
	 *            下载的本地文件保存地址
	 */
	public OSSAsyncTask<GetObjectResult> asyncDownloadFile(String fileName, final String localFile,
			final OnProgressListener listener) {
		// This path returns null instead of a task, so callers must check the return value before
		// using it.
		if (fileName.equals("")) {
			Log.d("JS", "ObjectNull");
			if (listener != null)
				listener.onFailure();
			return null;
		}

		GetObjectRequest get = new GetObjectRequest(mBucket, fileName);
		get.setCRC64(OSSRequest.CRC64Config.YES);
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
			@Override
			public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
				if (listener != null) {
					listener.onProgress(currentSize, totalSize);
				}
			}
		});

		return mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				InputStream in = null;
				if (result != null) {
					in = result.getObjectContent();
					// The whole body is copied to disk inside the callback, so onSuccess fires
					// only after the file is fully written.
					boolean ret = saveToFile(in, localFile);
					if (listener != null) {
						if (ret == true) {
							listener.onSuccess();
						} else {
							listener.onFailure();
						}

					}
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion,
					ServiceException serviceException) {
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
					Log.d("JS", "clientExcepion:" + clientExcepion.toString());
				} else if (serviceException != null) {
					// 服务异常
					serviceException.printStackTrace();
					Log.d("JS", "serviceException:" + serviceException.toString());
				}

				if (listener != null) {
					listener.onFailure();
				}
			}
		});

	}

	/**
	 * Any existing file at the path is deleted first. Otherwise the missing parent directories are
	 * created before the file is made.
	 */
	private Boolean saveToFile(InputStream in, String localFile) {
		if (in == null) {
			Log.d("JS", "in: " + in);
			return false;
		}

		File file = new File(localFile);
		if (file.exists()) {
			file.delete();
		} else {
			File filePath = file.getParentFile();
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
		}
		// Clearing the flag here means a cancel made before this copy started has no effect. Only
		// a cancel made during the loop stops it.
		isCancel = false;
		try {
			file.createNewFile();
			// Try-with-resources closes both the SDK input stream and the file stream, even when
			// the copy throws.
			try (in; OutputStream out = new FileOutputStream(file)) {
				// The body is copied in 1024-byte chunks, and cancellation is checked after each
				// write, so at most one chunk more is written after a cancel.
				byte buf[] = new byte[1024];
				int reLen = 0;
				while ((reLen = in.read(buf)) != -1) {
					out.write(buf, 0, reLen);
					if (isCancel == true)
						break;
				}
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// A cancelled copy reports failure and leaves the partly written file on disk.
		if (isCancel == true)
			return false;

		return true;

	}

	/**
	 * 更新进度的监听器
	 */
	public interface OnProgressListener {
		/**
		 * Sizes are byte counts as passed on by the SDK callback, for both upload and download.
		 */
		void onProgress(long currentSize, long totalSize);

		void onSuccess();

		void onFailure();
	}

}
