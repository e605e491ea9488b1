/*
 * Connects one QuantumVideo to the header controls of an activity: the play, favourite, download
 * and share buttons and the banner image. Play uses a local copy when one is known and otherwise
 * streams. Download either deletes an existing local copy after confirmation or enqueues a
 * DownloadManager request. If no local copy is known at construction, a background scan checks the
 * video's expected file names on external storage and records a hit through file_available. When
 * VideoQualityManager gives no default, FileInfoRetrieverRunnable fetches file sizes off the main
 * thread and showDialog lets the user pick; download waits while search_in_progress is set.
 */
package bd.quantum.video.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import bd.quantum.video.R;
import bd.quantum.video.analytics.Analytics;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.core.VideoFileInfo;
import bd.quantum.video.core.VideoQualityManager;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.lib.ImageRenderer;
import bd.quantum.video.lib.PermissionUtils;
import bd.quantum.video.lib.QuantumPreferenceManager;
import bd.quantum.video.tools.NetworkTools;
import bd.quantum.video.ui.activities.VideoPlayerActivity;
import bd.quantum.video.ui.adapters.VideoFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the play, favourite, download and share buttons and the banner of the given activity to
 * one QuantumVideo. Fields such as search_in_progress and downloadMode are shared between the
 * main thread and the worker threads started here.
 */
public class VideoHeaderView {
    private static final String TAG = "VideoHeaderView";
    private Context context;
    QuantumVideo quantumVideo;
    private ProgressDialog progressDialog;
    private VideoDatabase videoDatabase;
    private Drawable fav;
    private Drawable notFav;
    private Drawable cloudDone;
    private Drawable cloudDownload;
    /**
     * This is volatile because the search thread writes it while download's worker thread polls it
     * once a second.
     */
    volatile boolean search_in_progress = false;
    /**
     * Decides whether showDialog's action button downloads or streams, and which ask-again
     * preference key the checkbox reads and writes. onActionPlay sets it to false and
     * handleDownloadRequest sets it to true, each before any dialog can open.
     */
    public boolean downloadMode = true;

    /**
     * Bound to the main looper so worker threads can post toasts; a plain Thread has no Looper of
     * its own to create a Toast on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageButton imageButton_fav = null, imageButton_download = null, imageButton_share = null;

    DownloadManager downloadManager;
    boolean file_available_accessed = false;

    /**
     * The activity's layout must contain the play, favourite, download, share and banner views,
     * since each findViewById result is used directly. The activity is stored as the context and
     * later cast back to Activity.
     */
    public VideoHeaderView(final  Activity activity, final QuantumVideo quantumVideo) {
        this.context = activity;
        this.quantumVideo = quantumVideo;

        videoDatabase = new VideoDatabase(context);
        fav = context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp);
        notFav = context.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp);
        cloudDone = context.getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
        cloudDownload = context.getResources().getDrawable(R.drawable.ic_cloud_download_black_24dp);

        imageButton_fav = activity.findViewById(R.id.content_item_fav_image_button);
        imageButton_download = activity.findViewById(R.id.content_item_download_image_button);
        imageButton_share = activity.findViewById(R.id.content_item_share_image_button);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        ImageButton imageButton_play = activity.findViewById(R.id.item_video_imageButton_play);
        imageButton_play.setOnClickListener(this::onActionPlay);

        // Only the filled heart is set here; when fav is false, the drawable from the layout stays
        // until the first toggle.
        if (quantumVideo.fav) {
            imageButton_fav.setImageDrawable(fav);
        }

        imageButton_fav.setOnClickListener(this::onActionFavorite);

        Log.d("LOCAL_STATUS", "VIDEO : " + quantumVideo.localVideoFilePath + " : " + quantumVideo.isLocalVideoExists());

        // The icon shows local presence at construction only; file_available and the delete branch
        // of handleDownloadRequest switch it later.
        if (quantumVideo.isLocalVideoExists()) {
            imageButton_download.setImageDrawable(cloudDone);
        } else {
            imageButton_download.setImageDrawable(cloudDownload);
        }

        imageButton_download.setOnClickListener(this::onActionDownload);
        imageButton_share.setOnClickListener(this::onActionShare);


        // The scan runs only when no local copy is known, and off the constructor's thread, so
        // construction does not wait on storage.
        if (!quantumVideo.isLocalVideoExists()) {
            AsyncTask.execute(() -> {
                FileSearchRunnable fileSearchRunnable = new FileSearchRunnable();
                Thread thread = new Thread(fileSearchRunnable);
                thread.start();
            });
        }

        String imageUrl = VideoConstants.IMAGE_URL_PREFIX + quantumVideo.getImageName();
        ImageView imageView = activity.findViewById(R.id.item_video_imageView_banner);
        ImageRenderer.renderImage(imageView, imageUrl);
    }

    /**
     * The flag is flipped in memory first, then persisted with updateFavoriteStatus, and the icon
     * follows the new value. The analytics event is stored on every tap, whether the video is
     * being marked or unmarked.
     */
    private void onActionFavorite(View view) {

        Analytics.store(Analytics.ITEM_FAVOURITE_FROM_ACTIVITY, quantumVideo.getVideoId(), context);
        quantumVideo.fav = !quantumVideo.fav;
        videoDatabase.updateFavoriteStatus(quantumVideo);

        if (quantumVideo.fav) {
            imageButton_fav.setImageDrawable(fav);
        } else {
            imageButton_fav.setImageDrawable(notFav);
        }

    }


    /**
     * The action button downloads or streams the selected item, depending on downloadMode.
     * With nothing selected it only closes the dialog.
     */
    public void showDialog(final Activity activity, List<VideoFileInfo> list, String title) {
        // The adapter gets the dialog, the mode and this view; the action button reads the
        // adapter's getSelectedItem when tapped.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_file_chooser);
        Window window = dialog.getWindow();

        TextView textViewTitle = dialog.findViewById(R.id.dlg_file_chooser_textViewInfo);
        textViewTitle.setText(title);

        ListView list_view = dialog.findViewById(R.id.dlg_file_chooser_list_view);
        final VideoFileAdapter videoFileAdapter = new VideoFileAdapter(context, dialog, downloadMode, this);
        videoFileAdapter.setData(list);
        list_view.setAdapter(videoFileAdapter);

        Button close = dialog.findViewById(R.id.dlg_file_chooser_button_close);
        close.setOnClickListener(view1 -> dialog.dismiss());

        Button action = dialog.findViewById(R.id.action);

        action.setText(downloadMode ? "Download" : "Stream");

        final CheckBox checkBox = dialog.findViewById(R.id.dlg_file_chooser_checkBox_ask_nextTime);

        final QuantumPreferenceManager quantumPreferenceManager = new QuantumPreferenceManager(context);

        // The checkbox means "don't ask again", so it is shown checked when the stored ask flag is
        // false. The listener stores the inverse of the checked state, so an ask flag of true
        // shows unchecked, and checking the box stores false.
        checkBox.setChecked(!quantumPreferenceManager.getBooleanValue(
                downloadMode ? quantumPreferenceManager.KEY_ASK_FOR_DOWNLOAD : quantumPreferenceManager.KEY_ASK_FOR_STREAMING
        ));

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> quantumPreferenceManager.updateBooleanValue(PreferenceManager.getDefaultSharedPreferences(context)
                , downloadMode ? quantumPreferenceManager.KEY_ASK_FOR_DOWNLOAD : quantumPreferenceManager.KEY_ASK_FOR_STREAMING, !isChecked));


        TextView textViewNextTimeCheckBoxDescription = dialog.findViewById(R.id.dlg_file_chooser_textView_do_not_ask);
        // Tapping the label goes through performClick so the checked-change listener runs and the
        // preference is updated too.
        textViewNextTimeCheckBoxDescription.setOnClickListener(view1 -> {
            checkBox.performClick();
        });

        dialog.findViewById(R.id.action).setOnClickListener(v ->
        {
            if (videoFileAdapter.getSelectedItem() != null) {
                if (downloadMode) {
                    download(videoFileAdapter.getSelectedItem());
                } else {
                    stream(videoFileAdapter.getSelectedItem());
                }
            }
            dialog.dismiss();
        }
        );

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        try {
            // The dialog is widened to the full screen width with a wrap-content height; if
            // setLayout throws, the error is logged and the dialog is still shown.
            window.setLayout(displayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }


    /**
     * The URL is the streaming prefix followed by the file name. playOfflineVideo passes a local
     * path under the same KEY_URI extra.
     */
    public void stream(final VideoFileInfo videoFileInfo) {
        String url = VideoConstants.STREAMING_URL_PREFIX + videoFileInfo.name;
        Uri uri = Uri.parse(url);

        Log.d(TAG, "Stream >> " + url);

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.KEY_URI, uri.toString());
        context.startActivity(intent);
    }

    private void playOfflineVideo() {
        Log.d(TAG, "Ready to play : " + quantumVideo.localVideoFilePath);
        // The local path is parsed and turned back into a string, so the player receives the
        // absolute path under the same extra that stream uses for URLs.
        Uri uri = Uri.parse(quantumVideo.localVideoFilePath);

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.KEY_URI, uri.toString());
        context.startActivity(intent);
    }


    private void onActionPlay(View v) {
        // A known local copy takes priority, so no network check is needed on that path.
        if (quantumVideo.isLocalVideoExists()) {
            playOfflineVideo();
            return;
        }

        if (!NetworkTools.isNetworkAvailable(context)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_LONG).show();
            return;
        }

        // This is set before any chooser can open, so showDialog labels its button "Stream" and
        // streams the pick.
        downloadMode = false;

        VideoQualityManager videoQualityManager = new VideoQualityManager(context) {
            @Override
            public void onQualitySelected(VideoFileInfo videoFileInfo) {

            }
        };

        // This passes true here and false in handleDownloadRequest. A null result means there is
        // no default, and control falls through to the size lookup and chooser.
        VideoFileInfo videoFileInfo = videoQualityManager.getDefaultIfExist(quantumVideo.getFileInfoList(), true);

        if (videoFileInfo != null) {
            Log.d(TAG, "Default Stream " + videoFileInfo.name);
            stream(videoFileInfo);
            return;
        }

        // The indeterminate progress dialog stays up until FileInfoRetrieverRunnable dismisses it
        // on the main thread just before the chooser opens.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Getting File Size...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.show();

        // Size lookups go over the network, so they run on a worker thread; the chooser title will
        // be "Choose Quality".
        Thread thread = new Thread(() -> {
            FileInfoRetrieverRunnable fileInfoRetrieverRunnable = new FileInfoRetrieverRunnable();
            fileInfoRetrieverRunnable.info = "Choose Quality";
            Thread thread1 = new Thread(fileInfoRetrieverRunnable);
            thread1.start();
        });
        thread.start();


    }


    public void handleDownloadRequest() {

        // The event is stored before the permission check, so taps that end at a denied permission
        // are also recorded.
        Analytics.store(Analytics.ITEM_DOWNLOAD_FROM_ACTIVITY, quantumVideo.getVideoId(), context);

        //Check for download permission
        try {
            // The context must be an Activity. If the permission is missing, the user is told and
            // asked for it and nothing else happens; any exception, including a failed cast, is
            // logged and also ends the request.
            if (PermissionUtils.hasStoragePermission((Activity) context)) {

            } else {
                Toast.makeText(context, "We can't access your storage! Please Grant us Storage Permission.", Toast.LENGTH_LONG).show();
                PermissionUtils.check_permission((Activity) context);
                Log.d(TAG, "Storage Permission Denied");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // When a local copy exists, the button becomes a delete action. After "Yes", the file is
        // removed if present, the path is set to empty, local_video_check_done is reset, the
        // change is persisted and the icon returns to the cloud-download drawable. Nothing is
        // downloaded on this branch.
        if (quantumVideo.isLocalVideoExists()) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Remove Offline")
                    .setMessage("Are you sure you want delete offline files?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        File file = new File(quantumVideo.localVideoFilePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        quantumVideo.localVideoFilePath = "";
                        quantumVideo.local_video_check_done = false;
                        videoDatabase.updateLocalVideoLocation(quantumVideo);
                        imageButton_download.setImageDrawable(cloudDownload);
                    })
                    .setNegativeButton("No", (dialog, which) -> {

                    })
                    .show();
            return;
        }

        if (!NetworkTools.isNetworkAvailable(context)) {
            Toast.makeText(context, "No Network", Toast.LENGTH_LONG).show();
            return;
        }

        // This is set before the chooser can open, so its action button calls download.
        downloadMode = true;

        VideoQualityManager videoQualityManager = new VideoQualityManager(context) {
            @Override
            public void onQualitySelected(VideoFileInfo videoFileInfo) {

            }
        };

        // With a default quality, the download starts at once; otherwise sizes are fetched and the
        // chooser is shown.
        VideoFileInfo videoFileInfo = videoQualityManager.getDefaultIfExist(quantumVideo.getFileInfoList(), false);

        if (videoFileInfo != null) {
            download(videoFileInfo);
            Log.d(TAG, "Default Download " + videoFileInfo.name);
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Receiving Video Information...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.show();

        Thread thread = new Thread(() -> {
            FileInfoRetrieverRunnable fileInfoRetrieverRunnable = new FileInfoRetrieverRunnable();
            fileInfoRetrieverRunnable.info = "Choose Quality";
            Thread thread1 = new Thread(fileInfoRetrieverRunnable);
            thread1.start();
        });
        thread.start();

    }


    private void onActionDownload(View v) {
        handleDownloadRequest();
    }

    /**
     * Tries each name from getFileNameList in order, and the first that exists on external storage
     * becomes the local path. search_in_progress is held true for the scan so download waits. If a
     * local copy is already known, it returns without touching the flag.
     */
    class FileSearchRunnable implements Runnable {

        @Override
        public void run() {
            if (quantumVideo.isLocalVideoExists()) return;

            search_in_progress = true;

            List<String> list = quantumVideo.getFileNameList();


            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i);
                // getCustomPath is joined to the name by plain string concatenation, so it must
                // carry its own trailing separator.
                File file = new File(Environment.getExternalStorageDirectory(), QuantumVideo.getCustomPath() + name);
                Log.d("SEARCH", "Searching For Instance : " + name);
                if (file.exists()) {
                    quantumVideo.localVideoFilePath = file.getAbsolutePath();
                    file_available(quantumVideo);
                    break;
                }
            }

            // The flag is cleared whether or not a file was found, which releases any download
            // waiting in its poll loop.
            search_in_progress = false;
        }
    }

    /**
     * The shared text is always the title plus a detail link built from the video id; when a local
     * copy exists, the file is attached as video/mp4 as well.
     */
    private void onActionShare(View v) {
        Analytics.store(Analytics.ITEM_SHARE_FROM_ACTIVITY, quantumVideo.getVideoId(), context);
        String url = "http://video.example/detail/" + quantumVideo.getVideoId();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        if (quantumVideo.isLocalVideoExists()) {
            File file = new File(quantumVideo.localVideoFilePath);
            Uri uri = Uri.fromFile(file);
            sendIntent.setType("video/mp4");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            // Without a local copy, only the text and link are shared.
            sendIntent.setType("text/plain");
        }

        String body = quantumVideo.getTitle() + "\n" + url;

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Quantum Inspiring Video");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        final int NEW_REQUEST = 1;

        ((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, "Share Your Video"), NEW_REQUEST);

    }

    /**
     * Called from the search thread, from download's worker thread and from the download receiver.
     * The database write and analytics run on the caller's thread; the icon, fields and toast go
     * through runOnUiThread. The same event and "Download Completed" toast are used whichever
     * source found the file.
     */
    public void file_available(QuantumVideo tempQuantumVideo) {
        quantumVideo.localVideoFilePath = tempQuantumVideo.localVideoFilePath;
        videoDatabase.updateLocalVideoLocation(quantumVideo);
        Analytics.store(Analytics.ITEM_DOWNLOADED, quantumVideo.getVideoId(), context);
        ((Activity) context).runOnUiThread(
                () -> {
                    imageButton_download.setImageDrawable(cloudDone);
                    file_available_accessed = true;
                    quantumVideo.localVideoFilePath = tempQuantumVideo.localVideoFilePath;
                    // Reset to false, as the delete path also does after changing
                    // localVideoFilePath.
                    quantumVideo.local_video_check_done = false;
                    Toast.makeText(context, "Video Download Completed!", Toast.LENGTH_SHORT).show();
                }
        );
    }

    /**
     * Everything runs on a new thread. It first polls search_in_progress every second, so a file
     * found by the scan is recorded before any network request is considered; the waiting toast is
     * shown once, at the start.
     */
    public void download(VideoFileInfo videoFileInfo) {
        Thread thread = new Thread(() -> {
            if (search_in_progress) {
                uiHandler.post(() -> Toast.makeText(context, "We are still searching for existing file in your storage! Download will start as soon as searching is finished!", Toast.LENGTH_SHORT).show());
            }

            // Interrupts are swallowed and polling continues until the search clears the flag.
            while (search_in_progress) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            String name = videoFileInfo.name;

            // The target is the same public directory and name that the DownloadManager request
            // writes to below, so a file left by an earlier finished download is picked up here
            // and not fetched again.
            File file = new File(Environment.getExternalStoragePublicDirectory(QuantumVideo.getDownloadPath()), name);

            String path = file.getAbsolutePath();
            if (file.exists()) {
                quantumVideo.localVideoFilePath = path;
                Log.d("FILE_ALREADY_EXISTS", path);
                file_available(quantumVideo);
                return;
            }

            // A non-zero download_enqueue marks a request still pending for this video, so
            // repeated taps return quietly. The receiver resets it to 0 when that download ends.
            if (quantumVideo.download_enqueue != 0) return;

            // This is checked again because the network may have dropped since the check on the
            // main thread; the download then returns without notice.
            if (!NetworkTools.isNetworkAvailable(context)) return;
            String url = VideoConstants.DOWNLOAD_URL_PREFIX + name;
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setDestinationInExternalPublicDir(QuantumVideo.getDownloadPath(), name);
            // The system notification stays visible after completion as well as during the
            // download.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // enqueue returns the request id. It is stored on the video so the receiver can tell
            // this download's completion broadcast from others.
            quantumVideo.download_enqueue = downloadManager.enqueue(request);

            Log.d("DOWNLOAD_REFRESHER", file + " Enqueued " + quantumVideo.download_enqueue);

            uiHandler.post(() -> Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show());

            // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so broadcasts for other
            // ids are skipped. The receiver unregisters itself after this video's download ends,
            // whatever the status, and a later tap can enqueue it again.
            quantumVideo.broadcastReceiver_download_completer = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != quantumVideo.download_enqueue) return;
                    DownloadManager.Query query = new DownloadManager.Query();
                    //set the query filter to our previously Enqueued download
                    query.setFilterById(quantumVideo.download_enqueue);

                    //Query the download manager about downloads that have been requested.
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        // Only STATUS_SUCCESSFUL records the path captured before enqueuing; any
                        // other status leaves the path as it was.
                        int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        //Check status successful (8), failed (16)
                        if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus) {
                            quantumVideo.localVideoFilePath = path;
                            Log.d("DOWNLOAD_COM_UPDATE", quantumVideo.localVideoFilePath);
                            file_available(quantumVideo);
                        }

                    }
                    cursor.close();
                    quantumVideo.download_enqueue = 0;
                    context.unregisterReceiver(quantumVideo.broadcastReceiver_download_completer);
                }
            };
            // Registered from the worker thread, but with no Handler given, so onReceive is
            // delivered on the main thread.
            context.registerReceiver(quantumVideo.broadcastReceiver_download_completer, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            quantumVideo.broadcast_registered = true;
        });
        thread.start();

    }

    /**
     * Builds one VideoFileInfo per file name, in order, with each size fetched from the download
     * URL. It then shows the chooser titled with info on the main thread. It dismisses
     * progressDialog, so the caller must create and show that dialog before starting it, as both
     * callers do.
     */
    class FileInfoRetrieverRunnable implements Runnable {
        public String info;

        @Override
        public void run() {
            List<String> sourceList = quantumVideo.getFileNameList();
            List<VideoFileInfo> destinationList = new ArrayList<>();

            for (int i = 0; i < sourceList.size(); i++) {
                String name = sourceList.get(i);
                VideoFileInfo fileInfo = new VideoFileInfo();
                fileInfo.name = name;
                String fileUrl = VideoConstants.DOWNLOAD_URL_PREFIX + fileInfo.name;
                // The size is stored as the string form of whatever getFileSize returns; the
                // lookups run one after another, so the total wait grows with the number of names.
                fileInfo.size = String.valueOf(NetworkTools.getFileSize(fileUrl));
                destinationList.add(fileInfo);
            }

            ((Activity) context).runOnUiThread(() -> {
                progressDialog.dismiss();
                showDialog((Activity) context, destinationList, info);
            });

        }
    }
}
