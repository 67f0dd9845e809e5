/*
 * Rewrites HTML so each iframe embed whose src is its first attribute becomes an anchor with the
 * given label, pointing at vnd.youtube plus the src's last path segment.
 */
package com.caldara.tapwrench.util;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String replaceYouTubeEmbeds(String htmlString, String linkLabel) {
        String returnString = htmlString;
        Pattern youTubePattern = Pattern.compile("<iframe src=\"(.*?)\" .*?iframe>");
        Matcher youTubeMatcher = youTubePattern.matcher(returnString);

        // The matcher keeps scanning the original text while replacements build a new string; a
        // src ending in /embed/abc123 becomes vnd.youtube:abc123.
        while (youTubeMatcher.find()) {
            String url = youTubeMatcher.group(1);
            Uri uri = Uri.parse(url);
            String videoKey = uri.getLastPathSegment();
            String appLink = String.format("<a href=\"vnd.youtube:%s\">%s</a>", videoKey, linkLabel);
            returnString = returnString.replace(youTubeMatcher.group(0), appLink);
        }
        return returnString;
    }
}
