/*
 * Lists the files of one video in a dialog, one row per file whose name marks a known quality,
 * each row with a radio button. The preferred quality is read from preferences under the download
 * key or the streaming key, chosen by the mode given to the constructor. getView checks the row
 * whose quality matches it and records that row as selectedItem. Clicking a row or its radio
 * button stores the new quality, updates the preference in memory and redraws the list, so the
 * check moves to the new row.
 */
package bd.quantum.video.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import bd.quantum.video.R;
import bd.quantum.video.core.VideoFileInfo;
import bd.quantum.video.lib.QuantumPreferenceManager;
import bd.quantum.video.tools.NetworkTools;
import bd.quantum.video.ui.activities.VideoDetailActivity;
import bd.quantum.video.ui.views.VideoHeaderView;

import java.util.ArrayList;
import java.util.List;

public class VideoFileAdapter extends BaseAdapter
{
    private static final String TAG = VideoFileAdapter.class.getSimpleName();
    private Context context;
    private Dialog dialog;
    public List<VideoFileInfo> data;
    private boolean download_mode;
    private String defQuality;
    private QuantumPreferenceManager quantumPreferenceManager;
    private VideoHeaderView videoHeaderView = null;
    RadioButton selectedButton = null;
    private VideoFileInfo selectedItem;

    public VideoFileAdapter(Context context, Dialog dialog, boolean download_mode, VideoHeaderView videoHeaderView)
    {
        this.context = context;
        this.dialog = dialog;
        data = new ArrayList<>();
        quantumPreferenceManager = new QuantumPreferenceManager(context);
        // The same mode flag chooses the key here and again when a new choice is saved in the
        // click handler.
        defQuality = quantumPreferenceManager.getStringValue(download_mode ? quantumPreferenceManager.KEY_DOWNLOAD_QUALITY : quantumPreferenceManager.KEY_STREAMING_QUALITY);
        this.download_mode = download_mode;
        this.videoHeaderView = videoHeaderView;
    }

    public VideoFileInfo getSelectedItem()
    {
        return selectedItem;
    }


    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public VideoFileInfo getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    /**
     * Adds to the current data rather than replacing it. Only files whose names carry a known
     * quality marker are kept, and each gets its quality from the name: "x_480p.mp4" is kept with
     * quality "480p", and "x.mp3" is skipped.
     */
    public void setData(List<VideoFileInfo> data)
    {
        for (VideoFileInfo fileInfo : data)
        {
            if (getQualityMessage(fileInfo.name) != null)
            {
                fileInfo.quality = getQuality(fileInfo.name);
                this.data.add(fileInfo);
            }

        }
    }

    private void start_download(VideoFileInfo fileInfo)
    {
        if (context instanceof VideoDetailActivity)
        {
            dialog.dismiss();
            if (videoHeaderView.downloadMode)
            {
                videoHeaderView.download(fileInfo);
                Toast.makeText(context, "Downloading : " + fileInfo.name, Toast.LENGTH_LONG).show();
            }
            else
            {
                videoHeaderView.stream(fileInfo);
            }

        }
    }

    /**
     * The markers are tested from 720p down to 180p, in the same order as getQualityMessage, so a
     * file's quality and its label always agree.
     */
    private String getQuality(String name)
    {
        if (name.contains("720p.mp4"))
        {
            return "720p";
        }
        else if (name.contains("480p.mp4"))
        {
            return "480p";
        }
        else if (name.contains("180p.mp4"))
        {
            return "180p";
        }
        return null;
    }
    private String getQualityMessage(String name)
    {
        if (name.contains("720p.mp4"))
        {
            return "High Quality 720p";
        }
        else if (name.contains("480p.mp4"))
        {
            return "Medium Quality 480p";
        }
        else if (name.contains("180p.mp4"))
        {
            return "Low Quality 180p";
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final VideoFileInfo fileInfo = getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_available_files,
                    null);
        }

        TextView file_name = convertView.findViewById(R.id.item_available_files_file_name);
        TextView file_size = convertView.findViewById(R.id.item_available_files_file_size);
        // The size arrives as a string of bytes and is parsed to a long before it is formatted for
        // display.
        String humanizedSize = NetworkTools.humanReadableByteCount(Long.parseLong(fileInfo.size), true);
        file_name.setText(getQualityMessage(fileInfo.name));
        file_size.setText(humanizedSize);
        RadioButton radioButton = convertView.findViewById(R.id.item_available_files_radio_button);
        // A row is checked when its quality contains the stored preference. selectedItem and
        // selectedButton end up pointing at the last matching row that was drawn.
        if (fileInfo.quality.contains(defQuality))
        {
            radioButton.setChecked(true);
            selectedItem = fileInfo;
            selectedButton = radioButton;
        }
        else
        {
            radioButton.setChecked(false);
        }
        // The tag carries the row's quality, so the click handler can read it without looking up
        // the position.
        radioButton.setTag(fileInfo.quality);
        radioButton.setOnCheckedChangeListener((compoundButton, b) -> {

        });
        radioButton.setOnClickListener((View view) ->
        {
            ((RadioButton) view).setChecked(true);
            String selectedQuality = (String) view.getTag();
            // Saves the choice under the key for the current mode, so it becomes the default the
            // next time this dialog opens in that mode.
            quantumPreferenceManager.updateStringValue(PreferenceManager.getDefaultSharedPreferences(view.getContext()),
                    download_mode ? quantumPreferenceManager.KEY_DOWNLOAD_QUALITY : quantumPreferenceManager.KEY_STREAMING_QUALITY,
                    selectedQuality);
            defQuality = selectedQuality;
            Log.e(TAG, "Quality: " + selectedQuality);

            if (selectedButton != null)
            {
                // Unchecks the previously matched row straight away. notifyDataSetChanged then
                // redraws every row against the new defQuality.
                selectedButton.setChecked(false);
            }
            notifyDataSetChanged();
        });
        CardView card = convertView.findViewById(R.id.available_item_card_view);
        // A click on the card goes through the radio button's click handler, so both follow one
        // path.
        card.setOnClickListener(view -> {
            radioButton.performClick();
        });
        return convertView;
    }


}
