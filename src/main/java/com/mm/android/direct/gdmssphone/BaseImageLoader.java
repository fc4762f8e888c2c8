package com.mm.android.direct.gdmssphone;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载工具，实现图片加载框架
 *
 */
public class BaseImageLoader
{

    private static ImageLoader sImageLoader;

    private static void init()
    {

        sImageLoader = ImageLoader.getInstance();
        // The memory cache limit is 3 * 1024 * 1024 = 3145728 bytes, disk cache file names are MD5
        // hashes, and queued loads run first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getInstance())
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).threadPriority(Thread.NORM_PRIORITY)
                .memoryCacheSize(3 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 根据文件路径显示大图
     * 
     * @param imageView
     * @param path
     *            图片路径
     */
    public static void display(ImageView imageView, String path)
    {

        if (null == sImageLoader)
        {
            init();
        }
        sImageLoader.displayImage("file://" + path, imageView);
    }

    /**
     * 显示小图，
     * 
     * @param imageView
     * @param path
     *            图片路径
     * @param options
     *            配置DisplayImageOptions表示，从而选择合适大小的图片显示
     */
    public static void display(ImageView imageView, String path, DisplayImageOptions options)
    {

        if (null == sImageLoader)
        {
            init();
        }
        sImageLoader.displayImage("file://" + path, imageView, options);
    }

    /**
     * 释放所有内存
     */
    public static void clearMemoryCache()
    {

        if (null != sImageLoader)
        {
            sImageLoader.clearMemoryCache();
        }
        // The garbage collection request is made even when the loader was never configured.
        System.gc();
    }

    public static void pause()
    {
        if (null != sImageLoader && sImageLoader.isInited())
        {
            sImageLoader.pause();
        }
    }

    public static void resume()
    {
        if (null != sImageLoader && sImageLoader.isInited())
        {
            sImageLoader.resume();
        }
    }
}
