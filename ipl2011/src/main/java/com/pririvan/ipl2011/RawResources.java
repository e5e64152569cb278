package com.pririvan.ipl2011;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * RawResources is the class to access the raw folder resources.
 */
public class RawResources
{
	private static Map<String, Integer> resources;
	static
	{
	    try 
		{
			// Every int field of R.raw is mapped by its name, so a new raw file is found with no
			// code change.
			Class<R.raw> cls = R.raw.class;
			Field[] fields = cls.getDeclaredFields();
			resources = new HashMap<String, Integer>();
		       
			for (Field fld : fields) 
			{
				fld.setAccessible(true);
		        Class<?> typeCls = fld.getType();
		        if (typeCls.toString().equals("int")) 
		        {
		        	String fldName = fld.getName();
		        	ICE3DLogging.LogDebug(null, fldName);
		        	Integer fldValue = fld.getInt(null);
		            resources.put(fldName, fldValue);
		        }
		    }            
		} 
	    catch (Exception e) 
	    {
	    	// On failure the map may be empty or partly filled, so lookups return -1.
	    	ICE3DLogging.LogThrowable(e);
	    }
	}
	
	/**
	 * Return the resource id of the resource in the raw folder
	 * @param name name of the raw Resource
	 * @return Returns the resource id
	 */
	public static int getId(String name)
	{
	    // The extension is dropped, as in "stadium.ogg" to "stadium"; a name without a dot throws
	    // here.
	    int dotIndx = name.lastIndexOf('.');
	    String s = name.substring(0, dotIndx);
	    
	    ICE3DLogging.LogDebug(null, "Search: " + s);
	    Integer val = resources.get(s);
	    
	    return ((val == null) ? -1 : val.intValue());
	}
}
