/* Stand-in for the video player SDK's video entry: a plain holder. Written from this app's calls. */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {

    public enum VideoType {
        MP4, HLS, MP3, AAC, FMP4, WEBM, MKV, TS
    }

    /** The name the player shows for this entry, e.g. a quality. */
    public String description;
    public VideoType type;
    public String url;

    public VideoInfo() {
    }
}
