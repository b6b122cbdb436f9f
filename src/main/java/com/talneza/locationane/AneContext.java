/*
 * AIR extension context for location features. It registers three functions under the names
 * ActionScript uses, and on dispose it stops any location updates the init function started. The
 * function map is built once and cached, so the InitLocationManager instance that started updates
 * is the same one that dispose and ReleaseLocationManager later reach.
 */
package com.talneza.locationane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AneContext extends FREContext {
	public static final String FUNC_INIT_LOCATION_MANAGER = "InitLocationManager";
	public static final String FUNC_RELEASE_LOCATION_MANAGER = "ReleaseLocationManager";
	public static final String FUNC_GET_MAP_DISTANCE = "GetMapDistance";

	// 缓存函数表，保证释放时拿到的是正在使用的InitLocationManager实例
	private Map<String, FREFunction> map;

	public AneContext() {

	}
	@Override
	public void dispose() {
		//当关闭ANE时，释放LocationManager,防止其一直在后台更新
		FREFunction initFunction = getFunctions().get("InitLocationManager");
		if(initFunction != null){
			InitLocationManager initMgr = (InitLocationManager)initFunction;
			initMgr.releaseLocationManager();
		}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Built lazily on the first call and then returned unchanged, so each name keeps one
		// function instance for the life of the context.
		if(map == null){
			map = new HashMap<String, FREFunction>();

			//注册AS方法的实现, AS 中通过映射map的key调用java中对象 
			map.put(FUNC_INIT_LOCATION_MANAGER, new InitLocationManager());
			map.put(FUNC_RELEASE_LOCATION_MANAGER, new ReleaseLocationManager());
			map.put(FUNC_GET_MAP_DISTANCE, new GetMapDistance());
		}
		return map;
	}	
}
