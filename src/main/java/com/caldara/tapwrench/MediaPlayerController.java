/*
 * Builds full media URLs from audio and video file names and keeps the most recent of each in
 * static fields shared across the process.
 */
package com.caldara.tapwrench;

import android.util.Log;

import com.caldara.tapwrench.util.AppConfig;

import java.util.Locale;

public class MediaPlayerController {
	
	private static String audioUrl;
	private static String videoUrl;

	public static String getAudioUrl() {
		return audioUrl;
	}
	
	public static String getVideoUrl() {
		return videoUrl;
	}
	
	public static void startAudio(String audioFile) {
		audioUrl = MediaPlayerController.getMediaUrl(audioFile);
	}

	public static void startVideo(String videoFile) {
		videoUrl = MediaPlayerController.getMediaUrl(videoFile);
	}

	public static void stop() {
		
	}
	
	private static String getMediaUrl(String mediaFileName) {
		String result = null;

		String baseUrl = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();
        // A name containing http anywhere is used as already absolute. Others go under the site's
        // assets path, so talk.mp3 with site id 7 becomes S/assets/7/talk.mp3. A null name throws
        // here.
        if (mediaFileName.indexOf("http") == -1) {
        	result = String.format(Locale.US, "%s/assets/%d/%s", baseUrl, siteID, mediaFileName);
        }
        else {
        	result = mediaFileName;
        }
		Log.v("MEDIA_URL", result);
		return result;
	}	
}
