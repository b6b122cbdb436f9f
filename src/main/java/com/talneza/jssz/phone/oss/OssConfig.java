/*
 * Holds the fixed values used by the OSS code: the STS server and endpoint addresses, the bucket
 * name, two bound domains, and URLs and object key prefixes built from them. It also holds integer
 * codes that tag results (download, upload, list, sign, token and others) and two request codes.
 * OssService reads STSSERVER, CNAME and BUCKETNAME from here.
 */
package com.talneza.jssz.phone.oss;

public class OssConfig {
	/**
	 * STS服务地址<br/>
	 */
	public static final String STSSERVER = "https://api.example/kdtn/aliyun_oss/sts-server/sts.php";
	/**
	 * 外网地址
	 */
	public static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";

	/**
	 * bucket name
	 */
	public static final String BUCKETNAME = "ms-static-data1";
	/**
	 * 绑定的域名
	 */
	public static final String CNAME = "https://cdn1.example";
	/**
	 * 第二个绑定的域名
	 */
	public static final String CNAME2 = "https://cdn2.example";


	/**
	 * A complete URL, made by appending an object path to CNAME.
	 */
	public static final String QZD_ADVERTISE_URL = CNAME + "/common/qianzidao/advertise/qzd_ch.mp4";
	/**
	 * This and the next prefix are relative keys with no leading slash and a trailing slash. A
	 * file name can be appended straight on, and the result joined to STATIC_DATA1_URL, for
	 * example STATIC_DATA1_URL + BANDU_CN_ROOT + name.
	 */
	public static final String BANDU_CN_ROOT = "common/qianzidao/bandu/mp4_cn/";
	public static final String QZD_VIDEO_4_CN_ROOT = "common/qianzidao/4/mp4_cn/";
	public static final String STATIC_DATA1_URL = CNAME + "/";
	public static final String PUBLIC_URL = "https://cdn2.example/";

	/**
	 * 9999 lies well outside the 1 to 13 range used by the result codes below, so it cannot
	 * collide with any of them.
	 */
	public final static int FAIL = 9999;
	
	/**
	 * 从阿里云下载成功
	 */
	public static final int DOWNLOAD_SUC = 1;
	/**
	 * 从阿里云下载失败
	 */
	public static final int DOWNLOAD_Fail = 2;
	
	/**
	 * 向阿里云上传文件成功
	 */
	public static final int UPLOAD_SUC = 3;
	
	/**
	 * 向阿里云上传文件失败
	 */
	public static final int UPLOAD_Fail = 4;
	/**
	 * 向阿里云上传文件有进度
	 */
	public static final int UPLOAD_PROGRESS = 5;

	/**
	 * 列举文件列表成功
	 */
	public static final int LIST_SUC = 6;

	/**
	 * 列举head成功
	 */
	public static final int HEAD_SUC = 7;
	/**
	 * 断点续传成功
	 */
	public static final int RESUMABLE_SUC = 8;

	/**
	 * 签名成功
	 */
	public static final int SIGN_SUC = 9;
	
	/**
	 * 新建 bucket 成功
	 */
	public static final int BUCKET_SUC = 10;
	
	/**
	 * 0x277F is 10111 and 0x2780 is 10112, so the two request codes are consecutive.
	 */
	public static final int REQUESTCODE_AUTH = 0x277F;
	public static final int REQUESTCODE_LOCALPHOTOS = 0x2780;

	
	/**
	 * Continues the result-code sequence after BUCKET_SUC (10), so each code stays unique.
	 */
	public static final int GET_STS_SUC=11;

	/**
	 * 文件分片上传
	 */
	public static final int MULTIPART_SUC=12;
	
	/**
	 * 获取STSToken成功
	 */
	public static final int STS_TOKEN_SUC = 13;

}
