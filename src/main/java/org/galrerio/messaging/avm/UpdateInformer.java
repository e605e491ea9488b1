/*
 * Fetches a JSON release announcement for this app and organization, reads the first entry, and
 * turns its release type into an update dialog. If the fetch fails, a built-in default
 * announcement is parsed instead. checkUpdate must run first, because the getters, getMessage and
 * informUser read the fields it fills. A subclass supplies the package and organization names used
 * in the address and the action taken when the user picks Later.
 */
package org.galrerio.messaging.avm;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galrerio.messaging.R;

public abstract class UpdateInformer {

    private static final String TAG = "UpdateInformer";
    public static final String RELEASE_TYPE_MUST = "Must";
    public static final String RELEASE_TYPE_OPTIONAL = "Optional";
    public static final String RELEASE_TYPE_RECOMMENDED = "Recommended";
    private static final String URL_ANNOUNCEMENT_PROVIDER = "https://announcements.example/";
    private static final String URL_STR = "http://analytics.example/mobile-version/android/videos";
    /**
     * This is the fallback parsed when the fetch fails: a single Recommended release with global
     * code 11.
     */
    private static final String DEFAULT_STREAM = "[{\"release_note\": \"Initial Release\", \"app_name\": \"videos\", \"platform\": \"android\", \"platform_version_name\": \"1.4.20161009.rev-190\", \"release_type\": \"Recommended\", \"global_version_code\": \"11\"}]";
    private String releaseNote;
    private String versionName;
    /**
     * These defaults survive a failed parse. An empty type matches none of the release types, and
     * code "0" announces nothing newer.
     */
    private String releaseType = "";
    private String versionCode = "0";
    private String stream;
    private Context context;


    public UpdateInformer(Context context) {
        this.context = context;
    }


    public abstract String getPackageName();


    public abstract String getOrganizationName();


    /**
     * For organization "team" and package "com.x", this gives the provider base followed by
     * team/mobile-version/android/com.x.json.
     */
    public String buildAnnouncementUrl() {
        return URL_ANNOUNCEMENT_PROVIDER
                + getOrganizationName()
                + "/mobile-version/android/"
                + getPackageName() + ".json";
    }


    public abstract void onUpdateDialogDismiss();


    /**
     * It does blocking network I/O through readStream, so callers run it off the main thread, as
     * the background worker does.
     */
    public void checkUpdate() {

        readStream();

        try {

            JSONArray array = new JSONArray(stream);
            // Entries after index 0 are ignored. An empty array or a missing key throws, and the
            // fields read so far stay as they are; an unread type and code announce no release.
            JSONObject release = array.getJSONObject(0);
            releaseNote = release.getString("release_note");
            versionName = release.getString("platform_version_name");
            releaseType = release.getString("release_type");
            versionCode = release.getString("global_version_code");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public String getReleaseNote() {
        return releaseNote;
    }


    public String getVersionName() {
        return versionName;
    }


    public String getReleaseType() {
        return releaseType;
    }


    public String getVersionCode() {
        return versionCode;
    }


    /**
     * Gets the installed versionCode from the package manager. If the lookup throws, it returns 0.
     */
    public int getPackageCode() {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // android.content.pm.PackageManager.NameNotFoundException
            e.printStackTrace();
        }

        return versionCode;
    }


    /**
     * Response lines are joined with no separator, and JSON parsing ignores the lost line breaks.
     * Any exception, from building the URL to reading, leaves jsonString null.
     */
    private void readStream() {
        String jsonString = null;
        BufferedReader in;

        try {
            String streamUrl = buildAnnouncementUrl();
            Log.d(TAG, streamUrl);

            URL url = new URL(streamUrl);

            in = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder builder = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                builder.append(inputLine);
            }
            in.close();
            jsonString = builder.toString();

            Log.d(TAG, jsonString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null jsonString, checkUpdate parses the default stream, so it always has text to
        // parse.
        stream = (jsonString != null ? jsonString : DEFAULT_STREAM);

    }


    /**
     * Maps each known release type to a localized message. Any other type, including the empty
     * default, yields null for the dialog's message.
     */
    private String getMessage() {

        switch (getReleaseType()) {
            case RELEASE_TYPE_MUST:
                return context.getString(R.string.avm_update_message_must);
            case RELEASE_TYPE_RECOMMENDED:
                return context.getString(R.string.avm_update_message_recommended);
            case RELEASE_TYPE_OPTIONAL:
                return context.getString(R.string.avm_update_message_optional);
        }
        return null;
    }


    /**
     * Builds and shows the dialog, so it must run on the main thread. Update Now only opens the
     * store and never calls onUpdateDialogDismiss.
     */
    public void informUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("New Version Available");
        builder.setMessage(getMessage());
        builder.setPositiveButton("Update Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                    }
                });

        // Optional, Recommended and unrecognized types all get the Later button. That button is
        // the only way the dialog continues the app.
        if (!getReleaseType().equals(RELEASE_TYPE_MUST)) {
            builder.setNegativeButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onUpdateDialogDismiss();

                        }
                    });
        }

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();


    }


    // Actions
    private void openStore() {
        final String appPackageName = context.getPackageName();
        try {
            // Tries the store app's market scheme first. If no activity can handle it, it falls
            // back to the store's web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
