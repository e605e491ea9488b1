/*
 * Loads images into ImageViews through a memory LRU cache, then a file in the app cache directory,
 * then a network download. display shows the placeholder, serves a cached bitmap at once or starts
 * a SetImageTask. The task runs on a background thread, stores the result in the shared cache
 * keyed by URL and sets it on the view. Images read from disk or downloaded are scaled to the
 * view's size before caching.
 */
package bd.quantum.video.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCache {

    private static final String TAG = "ImageCache";
    /**
     * Created on first getInstance call; the public constructor can still make other, separate
     * caches.
     */
    private static ImageCache instance;
    BitmapLruCache cache;

    public static ImageCache getInstance() {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    public ImageCache() {

        // Cache sizes are in kilobytes to match sizeOf; with a 256 MB heap, maxMemory is 262144 KB
        // and the cache gets 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        Log.d(TAG, "max memory " + maxMemory + " cache size " + cacheSize);
        cache = new BitmapLruCache(cacheSize);
    }

    private class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Charges each bitmap by its size in KB, so maxSize limits total pixel memory rather
            // than the count of entries.
            return value.getByteCount() / 1024;
        }

    }

    private void cleanUp() {
        cache.evictAll();
    }

    public void display(String url, ImageView imageView, int res) {
        // The placeholder is set first so a reused view never keeps showing an older image while
        // the load runs.
        imageView.setImageResource(res);
        Bitmap bmp = cache.get(url);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            new SetImageTask(imageView).execute(url);
        }
    }

    /**
     * Returns 1 when a bitmap was obtained and cached, 0 otherwise; bmp carries the bitmap from
     * the background thread to onPostExecute.
     */
    private class SetImageTask extends AsyncTask<String, Void, Integer> {

        private ImageView imageview;
        private Bitmap bmp;
        String DIR;

        public SetImageTask(ImageView imageView) {
            this.imageview = imageView;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here, on the UI thread before doInBackground starts, so the background code has
            // the cache directory path ready.
            DIR = imageview.getContext().getCacheDir().getAbsolutePath();
        }

        @Override
        protected Integer doInBackground(String... params) {

            String url = params[0];
            try {
                // The local file name is the last path segment of the URL, so ".../thumbs/12.jpg"
                // is stored as "12.jpg" in the cache directory.
                String filename = url.substring(url.lastIndexOf('/') + 1);
                // try to load from a storage
                bmp = getBitmapFromStorage(DIR + "/" + filename);
                if (bmp == null) {
                    // try to load from URL
                    bmp = getBitmapFromURL(url);
                }
                if (bmp == null)
                    return 0;
                // The cache key is the full URL, not the file name, matching the lookup in
                // display.
                cache.put(url, bmp);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            // Only on success; on failure the placeholder set by display stays.
            if (i == 1)
                imageview.setImageBitmap(bmp);
            super.onPostExecute(i);
        }

        private Bitmap getBitmapFromStorage(String filepath) {
            File img = new File(filepath);
            if (img.exists()) {
                // Width and height are 0 while the view is not yet laid out, in which case the
                // bitmap keeps its own size.
                int tWidth = imageview.getWidth();
                int tHeight = imageview.getHeight();
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                // A file that does not decode, such as one cut short by an interrupted download,
                // counts as absent, so the image is downloaded again over it.
                if (bitmap == null) return null;
                Matrix matrix = new Matrix();
                int width = tWidth == 0 ? bitmap.getWidth() : tWidth;
                int height = tHeight == 0 ? bitmap.getHeight() : tHeight;
                RectF rect1 = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rect2 = new RectF(0, 0, width, height);
                // CENTER keeps the aspect ratio: a 400x300 image for a 200x200 view scales by 0.5
                // to 200x150.
                matrix.setRectToRect(rect1, rect2, Matrix.ScaleToFit.CENTER);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return null;
        }

        private Bitmap getBitmapFromURL(String src) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                String filename = src.substring(src.lastIndexOf('/') + 1);
                String filepath = DIR + "/" + filename;
                File img = new File(filepath);
                if (!img.exists())
                    img.createNewFile();
                // Any older content of the file is overwritten.
                OutputStream stream = new FileOutputStream(img);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                    stream.flush();
                }
                input.close();
                stream.close();
                // Decodes the saved file, so downloaded images get the same scaling as ones read
                // from disk.
                return getBitmapFromStorage(filepath);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
