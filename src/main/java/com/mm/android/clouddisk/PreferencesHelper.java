/*
 * Reads and writes login settings (account, password, auto-login flag, cloud type) and one
 * serialized FileInfo in the private preferences file "gdmss_config". Every accessor goes through
 * getConfig, which opens the file on first use and caches it for the helper's lifetime. Setters
 * write with commit(), so each call finishes the disk write before returning. Getters return null
 * or false when a key has never been set.
 */
package com.mm.android.clouddisk;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.utility.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferencesHelper {
	private static final String PRENAME = "gdmss_config";
	private static final String ACCOUNT = "account";
	private static final String AUTOLOGIN = "isAutoLogin";
	private static final String CLOUDTYPE = "cloudtype";


	private static final String PASSWORD = "password";

	private Context mContext = null;
	private SharedPreferences mConfig = null;

	public PreferencesHelper(Context context) {
		mContext = context;
	}

	/**
	 * Reads the same auto-login key that setRemember writes; false when unset.
	 */
	public boolean isRemembern() {
		SharedPreferences config = getConfig();
		boolean remember = config.getBoolean(AUTOLOGIN, false);
		return remember;
	}

	public void setRemember(boolean remember) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor editor = config.edit();
		editor.putBoolean(AUTOLOGIN, remember);
		editor.commit();
	}

	public void setAccount(String userName) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor editor = config.edit();
		editor.putString(ACCOUNT, userName);
		editor.commit();
	}

	public String getAccount() {
		SharedPreferences config = getConfig();
		String username = config.getString(ACCOUNT, null);
		return username;

	}


	public String getPassWord() {
		SharedPreferences config = getConfig();
		String password = config.getString(PASSWORD,null);
		return password;

	}
	public void setPassowrd(String password) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor editor = config.edit();
		editor.putString(PASSWORD, password);
		editor.commit();

	}

	/**
	 * Returns null until setCloudType has been called.
	 */
	public String getCloudType() {
		SharedPreferences config = getConfig();
		String password = config.getString(CLOUDTYPE,null);
		return password;
	}
	public void setCloudType(String password) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor editor = config.edit();
		editor.putString(CLOUDTYPE, password);
		editor.commit();
	}
	private SharedPreferences getConfig() {
		if (mConfig == null) {
			mConfig = mContext.getSharedPreferences(PRENAME,
					Context.MODE_PRIVATE);
		}
		return mConfig;
	}
	/**
	 * Serializes fileInfo with Java object streams and stores it as Base64 text, since preferences
	 * hold only primitives and strings; a FileInfo that is not Serializable throws an IOException
	 * here, which is caught, leaving the stored value unchanged.
	 */
	public void SaveObjectToShared(FileInfo fileInfo) {
		SharedPreferences config = getConfig();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(fileInfo);
			String fileInfo_base64 = new String(Base64.encode(baos.toByteArray()));
			config.edit().putString("fileInfo", fileInfo_base64).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public FileInfo getObjectFromShared() {
		FileInfo file = null;
		SharedPreferences config = getConfig();
		// Reads back what SaveObjectToShared stored under the same key.
		String list_base64 = config.getString("fileInfo", "");
		 
        byte[] base64 = Base64.decode(list_base64);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
            ObjectInputStream bis = new ObjectInputStream(bais);
            try {
            	file = (FileInfo) bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any read or class-loading failure is caught and printed, so callers get null instead of
        // an exception.
        return file;

	}

}
