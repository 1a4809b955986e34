/*
 * Upload request metadata implementing HttpParams: fixed command, version, licence, site, request
 * type and resize values, plus the file extension, file type, upload type and an old path URL
 * taken from the constructor. cmd() exposes the command string to code that works with HttpParams.
 */
package com.obdevex.kids.network.request;

/**
 * 上传文件<br>
 */
public class FileUploadParams implements HttpParams{

	/**
	 * 命令字
	 */
	private String cmd = "uploadfilehttp";
	/**
	 * 版本号
	 */
	private String version = "1.0";
	/**
	 * 许可码
	 */
	private String licence = "YOUR_LICENCE_KEY";
	/**
	 * 上传请求来源地址
	 */
	private String site = "";
	/**
	 * 请求类型
	 */
	private String requesttype = "1";
	/**
	 * 是否图片缩放
	 */
	private String resize = "1.0";
	/**
	 * 文件后缀
	 */
	private String fileextraname;
	/**
	 * 文件类型
	 */
	private String filetype;

	private String fileuptype;
	
	private String oldsyspathurl;
	
	public FileUploadParams(String fileextraname, String filetype, String fileuptype,String oldsyspathurl) {
		super();
		this.fileextraname = fileextraname;
		this.filetype = filetype;
		this.fileuptype = fileuptype;
		this.oldsyspathurl = oldsyspathurl;
	}

	/**
	 * Returns the fixed command value for HttpParams callers.
	 */
	@Override
	public String cmd() {
		return this.cmd;
	}



}
