/*
 * Builds a manager for the given context and adds each plugin from a fixed class-name list that
 * loads, constructs and implements ISdkPlugin.
 */
package com.evmerio;

import android.content.Context;

import com.evmerio.framework.SdkManager;

public class SdkFactory {
	public static ISdkManager newSdkManager(Context context){
		
		ISdkManager manager= new SdkManager(context);
		String[]plugins={
				"com.evmerio.pluginflurry.PluginFlurry",
				"com.evmerio.pluginmovobee.PluginMovobee",
				"com.evmerio.plugintraces.PluginTraces",
				"com.evmerio.pluginparbat.PluginParbat",
				"com.evmerio.plugintapjoy.PluginTapjoy"
		};
		for (String str:plugins) {
			// A class that is absent or fails to construct is logged and skipped, so the rest of
			// the list still loads.
			try{
				Class<?> c=Class.forName(str);
				if(c!=null){
					Object object=c.newInstance();
					if(object!=null&&object instanceof ISdkPlugin){
						manager.addPlugin((ISdkPlugin)object);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return manager;
	}
}
