/*
 * Tells whether an asset directory holds an entry with a given name, by scanning the AssetManager
 * listing.
 */
package org.calvolia.file;

import android.content.res.AssetManager;

import java.io.IOException;

public class AssetUtil
{
    public static boolean exists(AssetManager am, String path, String file) throws IOException
    {
    	String[] assets = am.list(path);
    	boolean ok = false;
    	
    	for(String asset:assets)
    	{
    		// The match is exact and case-sensitive.
    		if(asset.equals(file))
    		{
    			ok = true;
    			break;
    		}
    	}
    	
    	return ok;
    }
}
