/*
 * Holds the settings for playing an m3u8 playlist: its URL, the prefix for slice downloads, the
 * slice decryption key and whether slices need decrypting. It also carries storage, credential,
 * timing, protocol and token fields that are filled through setters. The constructor takes the
 * four playlist values and stamps className with CLASS_NAME; every other field stays null or 0
 * until set. toJsonString serializes the whole object with Gson, inherited Camera fields included.
 */
package com.mm.Api;

import com.google.gson.Gson;

public class CloudCamera extends Camera {
	/**
	 * Static, so Gson leaves it out of the JSON; the value reaches the output only through the
	 * inherited className field.
	 */
	public static final String CLASS_NAME = "CloudCamera";
	private String m_pcVerifier;
	private String m_pcCryptType;
	private String m_pcUserName;
	private String m_pcPasswd;
	private String m_pcHost;
	private String m_pcBucket;
	private String m_pcPath;
	private String m_pcFAQIP;
	private String m_pcFAQPort;
	private String m3uUrl;              //m3u文件下载地址
	private String slicePrefix;         //下载切片地址前缀
	private String decryptKey;          //切片解密key
	private boolean needDecrypt;        //切片是否需要解密
	private int startTime;              //执行开始时间
	private int timeout;                //超时时间
	private int protoType;              //协议类型
	private String strToken;            //执行请求的token
	
	public CloudCamera(String m3u8Url, String slicePrefix, String key, boolean needDecrypt)
	{
		this.m3uUrl = m3u8Url;
		this.slicePrefix = slicePrefix;
		this.decryptKey = key;
		this.needDecrypt = needDecrypt;
		// className is inherited from Camera; setting it here puts "CloudCamera" into the
		// serialized JSON.
		className = CLASS_NAME;
	}
	
	public String getVerifier()
	{
		return m_pcVerifier;
	}
	public String getCryptType()
	{
		return m_pcCryptType;
	}
	public String getUserName()
	{
		return m_pcUserName;
	}
	public String getPasswd()
	{
		return m_pcPasswd;
	}
	public String getHost()
	{
		return m_pcHost;
	}
	public String getBucket()
	{
		return m_pcBucket;
	}
	public String getPath()
	{
		return m_pcPath;
	}
	public String getFAQIP()
	{
		return m_pcFAQIP;
	}
	public String getFAQPort()
	{
		return m_pcFAQPort;
	}
	
	public String getM3u8Url(){
	    return this.m3uUrl;
	}
	
	public void setVerifier(String val)
	{
		this.m_pcVerifier = val;
	}
	public void setCryptType(String val)
	{
		this.m_pcCryptType = val;
	}
	public void setUserName(String val)
	{
		this.m_pcUserName = val;
	}
	public void setPasswd(String val)
	{
		this.m_pcPasswd = val;
	}
	public void setHost(String val)
	{
		this.m_pcHost = val;
	}
	public void setBucket(String val)
	{
		this.m_pcBucket = val;
	}
	
	public void setPath(String val)
	{
		this.m_pcPath = val;
	}
	
	public void setFAQIP(String val)
	{
		this.m_pcFAQIP = val;
	}
	
	public void setFAQPort(String val)
	{
		this.m_pcFAQPort = val;
	}
	
	public void setM3u8Url(String m3uUrl){
	    this.m3uUrl = m3uUrl;
	}

    public String getSlicePrefix() {
        return slicePrefix;
    }

    public void setSlicePrefix(String slicePrefix) {
        this.slicePrefix = slicePrefix;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }
    
    public boolean getNeedDecrypt(){
        return this.needDecrypt;
    }
    
    public void setNeedDecrypy(boolean b){
        this.needDecrypt = b;
    }

    public int getStartTime() {
        return startTime;
    }
    
    public int getTimeout(){
        return timeout;
    }
    
    public int getProtoType(){
        return protoType;
    }

    public String getStrToken(){
        return strToken;
    }
    
    public void setStartTime(int iStartTime) {
        this.startTime = iStartTime;
    }
    
    public void setTimeout(int iTimeout){
        this.timeout = iTimeout;
    }
    
    public void setProtoType(int iProtoType){
        this.protoType = iProtoType;
    }
    
    public void setStrToken(String sToken){
        this.strToken = sToken;
    }
    
	@Override
	public String toString()
	{
		StringBuilder sbResult = new StringBuilder();
		// With bucket "b", host "h" and path "p" the result is ClouldCamera [filePath=b.h/p]; any
		// unset part prints as null.
		sbResult.append("ClouldCamera [");
		sbResult.append("filePath=" + m_pcBucket);		
		sbResult.append(".");
		sbResult.append(m_pcHost);
		sbResult.append("/");
		sbResult.append(m_pcPath);
		sbResult.append("]");
		return sbResult.toString();
	}

	@Override
	public String toJsonString() {
		Gson gson = new Gson();
		// Passing the runtime class makes Gson write every non-static, non-transient field of this
		// class and of Camera, keyed by the Java field names, so renaming a field changes its JSON
		// key.
		String jsonString = gson.toJson(this, this.getClass());
		return jsonString;
	}
}
