/*
 * Shows the details of one video and, below them, a random pick of up to ten videos from the home
 * list. onCreate takes the unique ID from the intent extras, loads the video from the database and
 * finishes at once if no video is found. bindViews, populateInfo and initMoreItems therefore
 * always see a non-null quantumVideo. bindViews must run before populateInfo, because populateInfo
 * writes into the date and size views that bindViews caches. Download permission results are
 * passed on to the header view's handleDownloadRequest.
 */
package bd.quantum.video.ui.activities;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.video.R;
import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoConstants;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.lib.PermissionUtils;
import bd.quantum.video.ui.RecyclerViewHelper;
import bd.quantum.video.ui.VideoItemDecoration;
import bd.quantum.video.ui.adapters.VideoAdapter;
import bd.quantum.video.ui.views.VideoHeaderView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoDetailActivity extends AppCompatActivity
{

    private static final String TAG = VideoDetailActivity.class.getSimpleName();
    /**
     * Upper limit on the number of other videos listed under the details.
     */
    private static final int MAX_ITEM = 10;
    private @Nullable QuantumVideo quantumVideo = null;
    private VideoDatabase db;
    private TextView textView_date;
    private TextView textView_size;
    private VideoHeaderView videoHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        db = new VideoDatabase(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String idUnique = extras.getString(VideoDatabase.COLUMN_UNIQUE_ID);
            quantumVideo = db.getVideo(idUnique, true);

        }
        // Covers both missing extras and an ID with no matching row; the return stops the setup
        // calls below from using a null video.
        if (quantumVideo == null)
        {
            finish();
            return;
        }
        // Built here because onRequestPermissionsResult calls into this header view when a
        // permission is granted.
        videoHeaderView = new VideoHeaderView(this, quantumVideo);
        setTitle("");
        bindViews();
        populateInfo();
        initMoreItems();
    }

    private void bindViews()
    {
        textView_date = findViewById(R.id.content_item_video_date);
        textView_size = findViewById(R.id.content_item_video_size);
    }

    private void populateInfo()
    {
        Typeface typeface = Typeface.createFromAsset(getAssets(), VideoConstants.DEFAULT_TYPEFACE_ASSET_PATH);
        TextView textViewTitle = findViewById(R.id.content_item_video_title);
        TextView textView_details = findViewById(R.id.content_item_video_details);
        textViewTitle.setText(quantumVideo.getTitle());
        textViewTitle.setTypeface(typeface);
        // The date, details and video-info fields hold HTML, so they are converted to styled text
        // rather than shown raw.
        textView_date.setText(Html.fromHtml(quantumVideo.getHtmPublishDate()));
        textView_details.setTypeface(typeface);
        textView_details.setText(Html.fromHtml(quantumVideo.getHtmDetails()));
        textView_size.setText(Html.fromHtml(quantumVideo.getHtmVideoInfo()));
        // Makes the links in the converted details text respond to taps.
        textView_details.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else
        {

        }
        // Both orientation branches are empty, so every configuration change simply recomputes the
        // column layout of the list.
        RecyclerViewHelper.refreshColumns(this, R.id.content_item_recyclerView);
    }

    private void initMoreItems()
    {
        int count;
        String[] idArray = db.getIdListForHome();
        // count is the smaller of the array length and MAX_ITEM: 25 IDs give 10, and 4 IDs give 4.
        count = idArray.length <= MAX_ITEM ? idArray.length : MAX_ITEM;
        // Arrays.asList returns a fixed-size view backed by idArray, so the shuffle reorders that
        // array in place. subList(0, count) then keeps the first count IDs of the shuffled order,
        // which gives a different random selection on each visit.
        List<String> arrayList = Arrays.asList(idArray);
        Collections.shuffle(arrayList);
        arrayList = arrayList.subList(0, count);
        idArray = arrayList.toArray(new String[arrayList.size()]);
        VideoAdapter adapter = new VideoAdapter(this, idArray);
        RecyclerView recyclerView = findViewById(R.id.content_item_recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Spacing between items is fixed at 4 when the decoration is built.
        VideoItemDecoration itemDecoration = new VideoItemDecoration(4);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerViewHelper.refreshColumns(this, R.id.content_item_recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // download permission request codes
        if (requestCode == PermissionUtils.REQUEST_CODE_ASK_PERMISSIONS_WRITE ||
                requestCode == PermissionUtils.REQUEST_CODE_ASK_PERMISSIONS_READ
        )
        {
            // Only the first result is checked. It is the one that matters when a single storage
            // permission was requested under one of these two codes.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                videoHeaderView.handleDownloadRequest();
            }
        }
    }
}
