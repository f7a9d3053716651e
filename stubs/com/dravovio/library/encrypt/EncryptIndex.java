/*
 * Stand-in for the maker's media-encryption library (not in this project): the index of an
 * encrypted media file, as encryption.EncryptHelper reads it from the stand-in's index trailer.
 */
package com.dravovio.library.encrypt;

public class EncryptIndex {
    /** Duration of the media in milliseconds. */
    public long duration;
    public int videoWidth;
    public int videoHeight;
    /** Duration of the video track in milliseconds. */
    public long videoDuration;
    /** Rotation of the video in degrees. */
    public int videoDegree;
}
