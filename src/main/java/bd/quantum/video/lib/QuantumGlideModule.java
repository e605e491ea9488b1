/*
 * Sets Glide's disk cache to the app's internal cache directory with a cap of 30,000,000 bytes; no
 * extra components are registered.
 */
package bd.quantum.video.lib;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class QuantumGlideModule implements GlideModule {

    /**
     * About 28.6 MiB.
     */
    private static final int MAX_CACHE_BYTES = 30000000;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, MAX_CACHE_BYTES));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

}
