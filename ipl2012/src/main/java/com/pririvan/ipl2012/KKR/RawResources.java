/*
 * Builds a name-to-id map of the raw resources once, in a static initializer that reflects over
 * the int fields of R.raw. getId then looks names up in that map.
 */
package com.pririvan.ipl2012.KKR;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RawResources {
	
	private static Map<String,Integer> resources;
	
	static{
		try{
			Class<R.raw> cls = R.raw.class;
			Field[] raw_resources = cls.getDeclaredFields();
			
			resources = new HashMap<String,Integer>();
			
			for(Field fld : raw_resources){
				fld.setAccessible(true);
				Class<?> typeCls = fld.getType();
				if(typeCls.toString().equals("int")){
					String fldName = fld.getName();
					
					ICE3DLogging.LogDebug(null, fldName);
					
					Integer fldValue = fld.getInt(null);
					resources.put(fldName, fldValue);
					
				}
			}
		}catch(Exception e){
			ICE3DLogging.LogThrowable(e);
		}
	}
	
	/**
	 * Drops everything from the last dot, so "intro.mp3" looks up "intro". An unknown name returns
	 * -1. A name with no dot throws, because substring receives -1.
	 */
	public static int getId(String name){
		
		int dotIndx = name.lastIndexOf('.');
		
		String s = name.substring(0, dotIndx);
		
		ICE3DLogging.LogDebug(null, "Search: "+s);
		
		Integer val = resources.get(s);
		
		if (val==null){
			return -1;
		}
		
		return val.intValue();
	}
}
