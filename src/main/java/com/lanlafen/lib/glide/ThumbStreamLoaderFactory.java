/*
 * Serves FileRef models. The loader keys each request by the file name and hands it to a fetcher.
 * The fetcher reads the bitmap through AppStorage, scales it and passes JPEG bytes to Glide as an
 * InputStream. Everything happens synchronously inside loadData and only in-memory streams are
 * used, so cleanup has nothing to release.
 */
package com.lanlafen.lib.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.glide.ThumbGlideModule.FileRef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThumbStreamLoaderFactory implements ModelLoaderFactory<FileRef,InputStream> {
	private class ThumbStreamFetcher implements DataFetcher<InputStream> {
		private boolean cancelled;
		
		ThumbGlideModule.FileRef model = null;
		
		public ThumbStreamFetcher(ThumbGlideModule.FileRef m) {
			model = m;
		}
						
		@Override
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void cleanup() {
		}
		
		@Override
		public Class<InputStream> getDataClass() {
			return InputStream.class;
		}
		
		// Loads the stored picture, scales it to a 640x360 thumbnail and hands it over as JPEG.
		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
			Bitmap bmp = null;
			Bitmap scaled = null;
			bmp = AppStorage.loadScaledBitmap(model.getName(), 640, 640); 
			// Whatever size loadScaledBitmap returns is stretched to exactly 640x360 without
			// filtering, so the aspect ratio is not kept; a 640x640 bitmap is squashed vertically.
			scaled = Bitmap.createScaledBitmap(bmp, 640, 360, false);			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
	        scaled.compress(Bitmap.CompressFormat.JPEG, 100, os);
	        // The JPEG bytes are already in os, so the scaled pixels can be freed before the
	        // stream is built.
	        scaled.recycle();
	        InputStream is = new ByteArrayInputStream(os.toByteArray());
	        callback.onDataReady(is);
		}
		
		@Override
		public DataSource getDataSource() {
			// REMOTE makes Glide's AUTOMATIC disk strategy store these JPEG bytes as cached source
			// data.
			return DataSource.REMOTE;		
		}
	
	}
	
	private class ThumbStreamLoader implements ModelLoader<FileRef,InputStream> {
		public ThumbStreamLoader() {
		}
		
		@Override
		public ModelLoader.LoadData<InputStream> buildLoadData(FileRef model, int width, int height, Options options) {
			// The key is the name alone, so two FileRefs with the same file name in different
			// folders share cache entries.
			return new ModelLoader.LoadData<InputStream>(new ObjectKey(model.getName()), new ThumbStreamFetcher(model));
		}
	
		@Override
		public boolean handles(FileRef model) {
			return true;
		}	
	}
	
	@Override
	public ModelLoader<FileRef,InputStream> build(MultiModelLoaderFactory multiFactory) {
		return new ThumbStreamLoader();
    }
	
	@Override
	public void teardown() {
	}

}
