/*
 * Builds the ordered list of VideoGroup rows from VideoDatabase queries: a mixed trending row, a
 * combined short clip and animation row, then five tag rows and one category row. Every row after
 * the first carries a click listener that opens ActivitySubList with the full id list for that
 * row. One shared instance, obtained through with, keeps the built list in cachedGroups until
 * dropCache discards the instance.
 */
package bd.quantum.video.core;

import android.content.Context;
import android.content.Intent;

import bd.quantum.video.R;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.ui.activities.ActivitySubList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoGroupBuilder {

    protected final VideoDatabase db;
    private List<VideoGroup> cachedGroups;

    private static VideoGroupBuilder instance;

    /**
     * The database argument is used only when no instance exists yet; later calls return the
     * existing instance whatever database they pass.
     */
    public static VideoGroupBuilder with(VideoDatabase database) {
        if (instance == null) instance = new VideoGroupBuilder(database);
        return instance;
    }

    /**
     * Drops the instance together with its cachedGroups, so the next with call builds groups
     * afresh from the database it is given.
     */
    public static void dropCache() {
        instance = null;
    }

    protected VideoGroupBuilder(VideoDatabase database) {
        this.db = database;
    }

    /**
     * Groups are built once per instance, and later calls return the same list object.
     */
    public List<VideoGroup> buildUsingCache() {
        if (this.cachedGroups == null) {
            this.cachedGroups = this.build();
        }
        return this.cachedGroups;
    }

    public List<VideoGroup> build() {
        final Context context = this.db.getContext();
        final List<VideoGroup> videoGroups = new ArrayList<>();
        // The trending pool takes four random ids from each popularity list and up to twenty
        // renowned-personality ids. From history it takes two random ids when there are at least
        // four, and all of them otherwise.
        String[] popular30 = shuffleAndToSublist(this.db.getSortedPopularIdList(30), 4);
        String[] popular50 = shuffleAndToSublist(this.db.getSortedPopularIdList(50), 4);
        String[] history = this.db.getHistoryIdList();
        if (history.length >= 4) history = shuffleAndToSublist(history, 2);
        List<String> trendingSet = new ArrayList<>();
        trendingSet.addAll(Arrays.asList(popular30));
        trendingSet.addAll(Arrays.asList(popular50));
        trendingSet.addAll(Arrays.asList(history));
        trendingSet.addAll(Arrays.asList(this.db.getLimitedListingForTag(VideoConstants.RENOWNED_PERS, 20, true)));
        // The HashSet removes duplicates but loses order, and the list is refilled in set order
        // before the cap. For example 4 + 4 + 2 + 20 ids with 3 repeats leave 27, of which 19 are
        // kept at random.
        Set<String> uniqueIdSet = new HashSet<>(trendingSet);
        trendingSet.clear();
        trendingSet.addAll(uniqueIdSet);
        String[] trendingIdList = trendingSet.toArray(new String[0]);
        if (trendingIdList.length > 19) {
            trendingIdList = shuffleAndToSublist(trendingIdList, 19);
        }
        videoGroups.add(new VideoGroup("Trending around", trendingIdList));

        String[] shortClips = this.db.getLimitedListingForCategory(VideoConstants.SHORT_CLIP, 19, true);
        String[] animations = this.db.getLimitedListingForCategory(VideoConstants.ANIMATIONS, 19, true);

        // The preview mixes up to 19 short clips and up to 19 animations in random order, so it
        // can hold 38 ids, while the click target uses the complete category lists, short clips
        // first.
        List<String> spiritList = new ArrayList<>();
        spiritList.addAll(Arrays.asList(shortClips));
        spiritList.addAll(Arrays.asList(animations));
        Collections.shuffle(spiritList);
        String[] spiritPreview = spiritList.toArray(new String[0]);

        shortClips = this.db.getIdListForCategory(VideoConstants.SHORT_CLIP);
        animations = this.db.getIdListForCategory(VideoConstants.ANIMATIONS);
        String[] spiritsId = new String[shortClips.length + animations.length];
        System.arraycopy(shortClips, 0, spiritsId, 0, shortClips.length);
        System.arraycopy(animations, 0, spiritsId, shortClips.length, animations.length);
        videoGroups.add(new VideoGroup("Our Spirit", spiritPreview, view -> launchActivity(view.getContext(), "Our Spirits", spiritsId)));

        // These rows show a limited listing, but their listeners query the full id list for the
        // tag or category only when clicked. The title string is read through the database's
        // context at that moment.
        videoGroups.add(new VideoGroup("Quantum Blood Bank",
                this.db.getLimitedListingForTag(VideoConstants.BLOOD, 14, true), view -> this.launchTagListActivity(view.getContext(), this.db, VideoConstants.BLOOD, context.getString(R.string.title_blood))));

        videoGroups.add(new VideoGroup("Be Benefited and Enlightened",
                this.db.getLimitedListingForCategory(VideoConstants.FEELINGS, 10, true), view -> this.launchCategoryListActivity(view.getContext(), this.db, VideoConstants.FEELINGS, context.getString(R.string.title_feelings))));

        videoGroups.add(new VideoGroup("Discover Heaven in your family",
                this.db.getLimitedListingForTag(VideoConstants.FAMILY, 14, true), view -> this.launchTagListActivity(view.getContext(), this.db, VideoConstants.FAMILY, context.getString(R.string.title_family))));

        videoGroups.add(new VideoGroup("Success Stories",
                this.db.getLimitedListingForTag(VideoConstants.SUCCESS, 14, true), view -> this.launchTagListActivity(view.getContext(), this.db, VideoConstants.SUCCESS, context.getString(R.string.title_success))));

        videoGroups.add(new VideoGroup("Get Healthy and Wealthy",
                this.db.getLimitedListingForTag(VideoConstants.HEART, 14, true), view -> this.launchTagListActivity(view.getContext(), this.db, VideoConstants.HEART, context.getString(R.string.title_heart))));
        videoGroups.add(new VideoGroup("Quantum Cosmo School",
                this.db.getLimitedListingForTag(VideoConstants.QUANTA, 14, true), view -> this.launchTagListActivity(view.getContext(), this.db, VideoConstants.QUANTA, context.getString(R.string.title_quanta))));

        return videoGroups;
    }

    /**
     * Arrays.asList is backed by the given array, so the shuffle also reorders the caller's array;
     * the result is a new array of the first min(length, limit) shuffled ids.
     */
    private String[] shuffleAndToSublist(String[] videoIdList, int limit) {
        List<String> videoList = Arrays.asList(videoIdList);
        Collections.shuffle(videoList);
        int count = Math.min(videoIdList.length, limit);
        videoList = videoList.subList(0, count);
        return videoList.toArray(new String[0]);
    }

    private void launchCategoryListActivity(Context context, VideoDatabase db, String tag, String title) {
        String[] videoIdList = db.getIdListForCategory(tag);
        launchActivity(context, title, videoIdList);
    }

    private void launchTagListActivity(Context context, VideoDatabase db, String tag, String title) {
        String[] videoIdList = db.getIdListForTag(tag);
        launchActivity(context, title, videoIdList);
    }

    /**
     * Sends the ids as a string ArrayList extra and the title as a string extra to
     * ActivitySubList.
     */
    private void launchActivity(Context context, String title, String[] videoIdList) {
        Intent intent = new Intent(context, ActivitySubList.class);
        intent.putStringArrayListExtra(ActivitySubList.KEY_DATA_LIST,
                new ArrayList<>(Arrays.asList(videoIdList)));
        intent.putExtra(ActivitySubList.KEY_TITLE, title);
        context.startActivity(intent);
    }


}
