/*
 * Loads an image URL into an ImageView with Glide, showing a placeholder while loading,
 * center-cropping the result and keeping the source data in Glide's disk cache.
 */
package bd.quantum.video.lib;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import bd.quantum.video.R;

public class ImageRenderer {

    public static void renderImage(ImageView imageView, String url) {
        DrawableRequestBuilder<String> builder = Glide
                .with(imageView.getContext())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on the view itself.
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_image_black_trans_24dp)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        builder.into(imageView);
    }
}
