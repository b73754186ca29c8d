/*
 * Configures Glide with a disk cache under AppStorage's cache folder and with loaders that turn
 * FilePath and FileRef models into InputStream thumbnails. Glide calls both overrides during its
 * own setup.
 */
package com.lanlafen.lib.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.lanlafen.global.AppStorage;

import java.io.File;
import java.io.InputStream;

public class ThumbGlideModule extends AppGlideModule {

	@Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.e("qq","applyOptions");
		File cacheDir = new File(AppStorage.getCacheDir());
        // The size is in bytes: 100 * 1024 * 1024 = 104857600, or 100 MiB.
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getPath(), 100 * 1024 * 1024));
    }  
	
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// Each model class maps to one loader: FilePath to the video thumbnail loader and FileRef
		// to the bitmap thumbnail loader.
		registry.append(FilePath.class, InputStream.class, new ThumbVideoLoaderFactory());
		registry.append(FileRef.class, InputStream.class, new ThumbStreamLoaderFactory());
	}
	
	public static class FileRef {
		/**
		 * No constructor sets file, so it must be assigned before getName runs.
		 */
		File file;
		
		public String getName() {
			return file.getName();
		}			
	}
	
	public static class FilePath {
		File file;
		
		public FilePath(File f) {
			file = f;
		}
		
		public String getName() {
			return file.getName();
		}
		
		public String getParent() {
			return file.getParent();		
		}
	}
	
}
