package com.lanlafen.lib.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.j;
import com.lanlafen.global.AppStorage;

import java.io.File;
import java.io.InputStream;

public class ThumbGlideModule extends com.bumptech.glide.q.a_2 {

	@Override
    public void applyOptions(Context context, com.bumptech.glide.d_2 builder) {
        Log.e("qq","applyOptions");
		File cacheDir = new File(AppStorage.getCacheDir());
        // The size argument is 100 * 1024 * 1024 = 104,857,600.
        builder.b(new com.bumptech.glide.load.n.b0.d_2(cacheDir.getPath(), 100 * 1024 * 1024));
    }  
	
	@Override
	public void registerComponents(Context context, com.bumptech.glide.c_2 glide, j registry) {
		// FilePath models go to the video factory, FileRef models to the stream factory.
		registry.o(FilePath.class, InputStream.class, new ThumbVideoLoaderFactory());
		registry.o(FileRef.class, InputStream.class, new ThumbStreamLoaderFactory());
	}
	
	/**
	 * No constructor sets file, so getName throws until code in this package assigns it.
	 */
	public static class FileRef {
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
