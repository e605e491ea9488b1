/*
 * Robolectric tests of the rules behind the browse screens, called directly on VideoDatabase
 * rather than through any UI. One test checks how many ids VideoGroupBuilder puts in each home row
 * as videos are added. The other checks what the database returns for categories, tags, history,
 * favourites and offline copies. Each test starts with Start.newProcess and the shared
 * VideoDatabase instance. Id lists are sorted before comparison, except the history list, whose
 * order is what is being checked.
 */
package bd.quantum.video;

import static org.junit.Assert.assertEquals;

import bd.quantum.video.core.QuantumVideo;
import bd.quantum.video.core.VideoGroup;
import bd.quantum.video.core.VideoGroupBuilder;
import bd.quantum.video.db.VideoDatabase;
import bd.quantum.video.websync.SyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowsingRulesTest {

    private VideoDatabase db;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        db = VideoDatabase.getInstance();
    }

    @Test
    public void homeRowsTakeUpToTheirLimitFromTheirSources() {
        List<QuantumVideo> videos = new ArrayList<>();
        videos.add(video("clip", "short_clip", "none"));
        // The first batch is a single video, clip, in category short_clip with the tag string
        // "none".
        db.addAllAssumingNonePresent(videos);
        // a single popular id is kept by the popular sources (limit 4), not dropped
        assertEquals("[clip] [clip] [] [] [] [] [] []", sizesOrIds(VideoGroupBuilder.with(db).build()));
        // The list is cleared so that the second call only carries the 20 new videos, and clip,
        // already stored, is not passed again.
        videos.clear();
        // Each of r0 to r19 carries three tags, so every tag-based row has 20 candidates and only
        // the row limits decide the sizes asserted below.
        for (int i = 0; i < 20; i++) videos.add(video("r" + i, "feelings", "renowned_personality,blood,family"));
        db.addAllAssumingNonePresent(videos);
        // Trending is capped at 19, Blood and Family at 14, Feelings at 10
        assertEquals("19 [clip] 14 10 14 [] [] []", sizesOrIds(VideoGroupBuilder.with(db).build()));
    }

    @Test
    public void databaseListsCategoriesTagsHistoryFavouritesAndOffline() throws Exception {
        SyncService.syncAssumingNonePresent();
        assertEquals("[107, 116, 120, 129]", sorted(db.getIdListForCategory("feelings")));
        assertEquals("[104, 111, 116, 120, 129]", sorted(db.getIdListForTag("feelings")));
        assertEquals("[] [] []", sorted(db.getHistoryIdList()) + " " + sorted(db.getFavoriteList()) + " " + sorted(db.getOfflineIdList()));
        // Viewing 110, sleeping just over a second and then viewing 102 separates the two view
        // times, so the history can put 102 ahead of 110.
        db.getVideo("110", true);
        Thread.sleep(1100);
        QuantumVideo seen = db.getVideo("102", true);
        QuantumVideo other = db.getVideo("105", false);
        // 105 is favourited and then unfavourited, so only 102 should remain in the favourite
        // list.
        seen.fav = other.fav = true;
        db.updateFavoriteStatus(seen);
        db.updateFavoriteStatus(other);
        other.fav = false;
        db.updateFavoriteStatus(other);
        seen.localVideoFilePath = "/sdcard/Download/v02_480p.mp4";
        // A path of "-1" for 105 is expected to keep it out of the offline list, which ends up
        // holding only 102.
        other.localVideoFilePath = "-1";
        db.updateLocalVideoLocation(seen);
        db.updateLocalVideoLocation(other);
        // history is most recently seen first
        assertEquals("[102, 110] [102] [102]", Arrays.toString(db.getHistoryIdList()) + " "
                + sorted(db.getFavoriteList()) + " " + sorted(db.getOfflineIdList()));
    }

    private static QuantumVideo video(String id, String category, String tags) {
        QuantumVideo video = new QuantumVideo();
        video.setVideoId(id);
        video.setTitle(id);
        video.categoryName = category;
        video.tagString = tags;
        return video;
    }

    /** A row's ids when it has at most one, else its size. */
    private static String sizesOrIds(List<VideoGroup> rows) {
        List<String> shown = new ArrayList<>();
        // For example, an empty row prints "[]", a row holding only clip prints "[clip]", and a
        // row of 19 ids prints "19".
        for (VideoGroup row : rows) shown.add(row.idList.length > 1 ? "" + row.idList.length : Arrays.toString(row.idList));
        return String.join(" ", shown);
    }

    private static String sorted(String[] ids) {
        // Sorts a copy, because sorting the Arrays.asList view directly would reorder the caller's
        // array.
        List<String> list = new ArrayList<>(Arrays.asList(ids));
        Collections.sort(list);
        return list.toString();
    }
}
