/*
 * Configures Glide through its module hook, keeping the disk cache in the app's internal cache
 * directory and capping it at 50 MB; no extra components are registered.
 */
package ai.welraro.android.sdk.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class WelraroGlideModule implements GlideModule {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final int BYTES_IN_50_MB = 50 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, BYTES_IN_50_MB));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
