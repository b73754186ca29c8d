/*
 * A GlideUrl whose cache key is the given key, not the URL text it wraps.
 */
package com.lanlafen.lib.glide;

import com.bumptech.glide.load.model.GlideUrl;

public class ThumbCacheKey extends GlideUrl {

	private String cacheKey;
	
	public ThumbCacheKey(String name, String key) {
		super(name);
		cacheKey = key;
	}
		
	@Override
	public String getCacheKey() {
		return cacheKey;		
	}
	
}
