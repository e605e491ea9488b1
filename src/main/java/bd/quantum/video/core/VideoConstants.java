/*
 * Shared string constants. They cover URL prefixes for streaming, downloading and images on the
 * video server, tag and category keys passed to VideoDatabase queries and compared by
 * QuantumVideo.getCategory, and the default typeface asset path. The fields are public static and
 * not final.
 */
package bd.quantum.video.core;

public class VideoConstants {

    public static String STREAMING_URL_PREFIX = "http://files.videohub.example/media/video/video/";
    public static String DOWNLOAD_URL_PREFIX = "http://files.videohub.example/download?filename=/video/video/";
    public static String IMAGE_URL_PREFIX = "http://files.videohub.example/media/image/video/";

    /**
     * Tag keys; VideoGroupBuilder passes BLOOD, FAMILY, SUCCESS, HEART, QUANTA and RENOWNED_PERS
     * from this block to tag queries.
     */
    public static String SUCCESS = "success";
    public static String FEELINGS = "feelings";
    public static String STUDENT = "student";
    public static String BLOOD = "blood";
    public static String MEDITATION = "meditation";
    public static String RENOWNED_PERS = "renowned_personality";
    public static String QUANTUM_GURUJE = "gurujee";
    public static String QUANTUM_METHOD = "quantum_method";
    public static String QUANTAMOM = "quantumom";
    public static String QUANTA = "quanta";

    public static String QUANTUM_HEALING = "quantum_healing";
    public static String FAMILY = "family";
    public static String HEART = "heart";
    public static String SERVING_HUMANITY = "serving_humanity";
    public static String CHARITY = "charity";

    /**
     * Category keys matched against QuantumVideo.categoryName; FEELINGS above also serves as a
     * category key.
     */
    public static String SHORT_CLIP = "short_clip";
    public static String ANIMATIONS = "animation";
    public static String EVENT = "event";
    public static String DOCUMENTARY = "documentary";
    public static String PROMOTIONALS = "promotionals";
    public static String TUTORIAL = "tutorial";

    public static String DEFAULT_TYPEFACE_ASSET_PATH = "sl.ttf";

}
