/*
 * Sets up the Universal Image Loader singleton once. It returns early when
 * UniversalImageLoadTool.checkImageLoader() reports true, and otherwise builds a configuration and
 * passes it to ImageLoader.getInstance().init.
 */
package com.zenlavio.sky.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

//用来配置UniversalImageLoader的模块
public class CheckImageLoaderConfiguration {
	//磁盘缓存的保留时间（秒）  1296000=15天
	private static final long discCacheLimitTime = 1296000;
	/**
	 * 检测是否配置了ImageLoader，未配置则进行配置
	 */
	public static void checkImageLoaderConfiguration(Context context) {
		if (UniversalImageLoadTool.checkImageLoader()) {
			return;
		}
		// Disk files are MD5-named in the app cache folder and expire after 1296000 s (15 ×
		// 86400). Memory keeps one size per image. LIFO order loads the newest requests first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY )
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator(),discCacheLimitTime))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
				// Initialize ImageLoader with configuration.
				ImageLoader.getInstance().init(configuration);
	}
}
