/*
 * Holds one video file's name, size and quality as plain public fields.
 */
package bd.quantum.video.core;

public class VideoFileInfo {
    public String name, size, quality;
}
