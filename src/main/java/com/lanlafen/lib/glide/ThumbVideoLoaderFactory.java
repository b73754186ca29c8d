/*
 * Serves FilePath models with video thumbnails. The loader keys each request by parent folder and
 * file name. Its fetcher asks JNat for pixel data, builds a bitmap, scales it to 640 wide while
 * keeping the aspect ratio and passes JPEG bytes to Glide as an InputStream. Errors from building
 * or scaling the bitmap reach Glide through onLoadFailed instead of escaping loadData.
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
import com.lanlafen.core.JNat;
import com.lanlafen.lib.glide.ThumbGlideModule.FilePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ThumbVideoLoaderFactory implements ModelLoaderFactory<FilePath,InputStream> {
	private class ThumbVideoFetcher implements DataFetcher<InputStream> {
		private boolean cancelled;
		
		ThumbGlideModule.FilePath model = null;
		
		public ThumbVideoFetcher(ThumbGlideModule.FilePath m) {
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
		
		// The native call fills the ARGB pixels of the video thumbnail and its width and height.
		@Override
		public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
			int maxWidth = 640;
			Bitmap bmp;
			Bitmap scaleBmp;
			
			int bufSize = 8355840;
			int[] bytes = new int[bufSize];
		    // dimen starts as {0, 0}. If it still holds a zero after the native call, createBitmap
		    // throws and the catch below reports the failure.
		    int[] dimen = new int[2];
			
			JNat.getInstance().getMp4ThumbData(model.getParent(), model.getName(), bytes, bufSize, dimen);
			try {
			bmp = Bitmap.createBitmap(bytes, dimen[0], dimen[1], Bitmap.Config.ARGB_8888);
			// The height keeps the ratio through integer division: 1920x1080 gives 640 * 1080 /
			// 1920 = 360, and 1080x1920 gives 1228800 / 1080 = 1137.
			scaleBmp = Bitmap.createScaledBitmap(bmp, maxWidth, maxWidth * dimen[1] / dimen[0], false);
			} catch (RuntimeException e) {
				callback.onLoadFailed(e);
				return;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
            scaleBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            scaleBmp.recycle();
            InputStream is = new ByteArrayInputStream(os.toByteArray());
            callback.onDataReady(is);
		}
		
		@Override
		public DataSource getDataSource() {
			// As in the FileRef fetcher, REMOTE lets the AUTOMATIC disk strategy keep these bytes.
			return DataSource.REMOTE;		
		}
	}
	
	private class ThumbVideoLoader implements ModelLoader<FilePath,InputStream> {
		public ThumbVideoLoader() {
		}
		
		/**
		 * For example, parent "movies" and name "a.mp4" give the key "movies/a.mp4", so same-named
		 * files in different folders stay apart.
		 */
		@Override
		public ModelLoader.LoadData<InputStream> buildLoadData(FilePath model, int width, int height, Options options) {
			// Both the parent folder and the file name go into the first argument.
			return new ModelLoader.LoadData<InputStream>(new ObjectKey(model.getParent() + "/" + model.getName()), new ThumbVideoFetcher(model));
		}
	
		@Override
		public boolean handles(FilePath model) {
			return true;
		}	
	}

	@Override
	public ModelLoader<FilePath,InputStream> build(MultiModelLoaderFactory multiFactory) {
		return new ThumbVideoLoader();
    }
	
	@Override
	public void teardown() {
	}

}
