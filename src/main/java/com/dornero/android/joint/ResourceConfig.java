/*
 * Reads a JSON object from the app asset skynet/jo/cfg once, in the constructor, and keeps its
 * top-level entries in memory for lookup by key.
 */
package com.dornero.android.joint;

import android.content.Context;
import android.util.Log;

import com.s1.lib.utils.SignUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置文件读取优化操作
 * 读取一次即缓存到内存中
 * 
 * */
public final class ResourceConfig {
	
	/**
	 * 配置文件的相对路径
	 * */
	private String configPath = "skynet/jo/cfg";
	
	/**
	 * 存储所有配置项
	 * */
	private Map<String, Object> configMap = new HashMap<String, Object>();
	
	/**
	 * 加载配置文件，并缓存
	 * */
	private void loadConfig(Context context) {
		try {
			InputStream is = context.getAssets().open(this.configPath);
			String content = SignUtils.readString(is);
			JSONObject json = new JSONObject(content);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Values keep their JSON types; a nested object stays a JSONObject.
				configMap.put(key, json.get(key));
			}
			Log.e("ResourceCfg", "加载skynet/jo/cfg文件完毕");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing asset or invalid JSON, makes the constructor throw,
			// so no partly loaded instance is returned.
			throw new RuntimeException();
		}
	}
	
	private Object getValue(String key) {
		return configMap.get(key);
	}
	
	/**
	 * 获取配置文件值
	 * */
	public final String getString(String key) {
		// A missing key gives the string "null", not null; a number such as 3 gives "3".
		return String.valueOf(getValue(key));
	}

	public ResourceConfig(Context context) {
		loadConfig(context);
	}
}
