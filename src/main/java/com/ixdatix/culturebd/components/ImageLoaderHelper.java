package com.ixdatix.culturebd.components;

import android.content.Context;

import com.ixdatix.culturebd.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up Universal Image Loader once for the process and holds the display options of each kind
 * of image. Every option set resets the view before loading, since most of the views are
 * recycled list cells that would otherwise show the previous image.
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper _sharedInstance;

    // Disk cache size: 50 MB
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private DisplayImageOptions option_liste;
    private DisplayImageOptions option_liste_nocouv;
    private DisplayImageOptions option_liste_nodiskcache;
    private DisplayImageOptions option_liste_preview;

    public static ImageLoaderHelper sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new ImageLoaderHelper();
        }
        return _sharedInstance;
    }

    /**
     * Initialises the loader on the first call (later calls keep that configuration) and returns
     * it. The application context is kept, never the activity.
     */
    public synchronized ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSizePercentage(15)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(DISK_CACHE_SIZE)
                    // The cells on screen are the last ones asked for, so they load first.
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(getOption_liste())
                    .build();
            loader.init(config);
        }
        return loader;
    }

    // -------------------------------
    //  Display options
    // -------------------------------

    /**
     * Covers and other list images: the logo while loading, for an empty url and on failure;
     * cached in memory and on disk.
     */
    public DisplayImageOptions getOption_liste() {
        if (option_liste == null) {
            option_liste = placeholderBuilder(R.drawable.logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return option_liste;
    }

    /**
     * The user's avatar (drawer, account): the same options as the list covers (the logo stands for
     * a missing avatar).
     */
    public DisplayImageOptions getOption_liste_avatar() {
        return getOption_liste();
    }

    /**
     * Images that are not covers (game, question and result pictures): no placeholder, the view
     * stays empty until the image arrives or when there is none; cached in memory and on disk.
     */
    public DisplayImageOptions getOption_liste_nocouv() {
        if (option_liste_nocouv == null) {
            option_liste_nocouv = baseBuilder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return option_liste_nocouv;
    }

    /**
     * Review members' avatars: memory cache only, never written to disk; the logo as
     * placeholder.
     */
    public DisplayImageOptions getOption_liste_nodiskcache() {
        if (option_liste_nodiskcache == null) {
            option_liste_nodiskcache = placeholderBuilder(R.drawable.logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .build();
        }
        return option_liste_nodiskcache;
    }

    /**
     * Full pages of the image reader, shown zoomable: decoded at full size (reduced only beyond
     * what the device can draw), kept on disk but not in the memory cache, which
     * such large bitmaps would empty; no placeholder (the page shows a spinner).
     */
    public DisplayImageOptions getOption_liste_preview() {
        if (option_liste_preview == null) {
            option_liste_preview = baseBuilder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .build();
        }
        return option_liste_preview;
    }

    /**
     * Serie thumbnails of the "by serie" lists: the same options as the list covers.
     */
    public DisplayImageOptions getOption_Liste_serie() {
        return getOption_liste();
    }

    /**
     * Competition and quiz pictures of the game lists: the same options as the list covers.
     */
    public DisplayImageOptions getOption_Liste_jeu() {
        return getOption_liste();
    }

    private DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }

    private DisplayImageOptions.Builder placeholderBuilder(int drawable) {
        return baseBuilder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable);
    }
}
