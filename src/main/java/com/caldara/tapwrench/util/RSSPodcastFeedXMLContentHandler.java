package com.caldara.tapwrench.util;

import com.caldara.tapwrench.models.RSSPodcast;
import com.caldara.tapwrench.models.RSSPodcastFeed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a podcast feed into RSSPodcast objects, using the element names
 * configured on the RSSPodcastFeed. setPodcastFeed must be called before parsing begins.
 */
public class RSSPodcastFeedXMLContentHandler extends DefaultHandler {

    //List to hold our Business Objects
    private List<RSSPodcast> rssPodcasts = new ArrayList<RSSPodcast>();

    //current podcast we're populating as we parse the XML feed
    private RSSPodcast tempPodcast;

    // temp holder for current text value parsed
    private String tempVal;

    private RSSPodcastFeed podcastFeed;

    // Formatters
    private Map<DateFormatType, SimpleDateFormat> dateFormats;

    public void setPodcastFeed(RSSPodcastFeed podcastFeed) {
        this.podcastFeed = podcastFeed;
    }

    //buffer to hold text
    private StringBuffer buffer;

    //Regex to check
    private static final String HTML_PATTERN = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

    private static Pattern pattern = Pattern.compile(HTML_PATTERN);

    /*
    Method used to get the list of podcasts that were parsed in the feed.
    * */
    public List<RSSPodcast> getRssPodcasts() {
        return this.rssPodcasts;
    }

    @Override
    //Event Handler
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // The buffer is reset at every opening tag, so a value holds only text that arrived after
        // the latest opening tag.
        tempVal = "";

        //new buffer whenever we hit an opening tag
        buffer = new StringBuffer();

        //when we hit the proper tag that we have set, create a new podcast object
        if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcast())) {
            tempPodcast = new RSSPodcast();
        }
    }

    /**
     * * This will be called everytime parser encounter a value node
     */
    //Event Handler
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text can arrive in several chunks per node, so the chunks are accumulated.
        String str = new String(ch, start, length);

        // only use the string if the buffer is initialized
        if(buffer != null && str.length() > 0) {
            //append our text to the buffer
            buffer.append(str);
        }
    }

    @Override
    //Event Handler
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        tempVal = buffer.toString();

        //if end of podcast element add podcast to list
        if (tempPodcast != null) {
            if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcast())) {
                rssPodcasts.add(tempPodcast);
                tempPodcast = null;
            }
            //check against existing xml tags in our tag list
            // this might be a bit brittle..
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastAuthor())) {
                tempPodcast.setAuthor(tempVal);
            }
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastTitle())) {
                tempPodcast.setTitle(tempVal);
            }
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastURL())) {
                tempPodcast.setUrl(tempVal);
            }
            // Handle Date
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastDate())) {
                // DATE_LONG is tried first, then the usual feed layout with its time zone; a value
                // that matches neither leaves the date null.
                Date date = convertStringToDate(tempVal, DateFormatType.DATE_LONG);
                if(date == null) {
                    date = convertStringToDate(tempVal, DateFormatType.DATE_TIME_FEED);
                }
                tempPodcast.setDate(date);
            }
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastDescription())) {
                tempPodcast.setPodcastDescription(tempVal);
            }
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastDuration())) {
                tempPodcast.setDuration(tempVal);
            }
            else if (qName.equalsIgnoreCase(podcastFeed.getParamForPodcastId())) {
                // The id text must be a plain decimal long. Surrounding whitespace or non-digits
                // throw NumberFormatException, which escapes the parse.
                tempPodcast.setId(Long.parseLong(tempVal));
            }
        }
    }

    // Rough check whether the given content contains HTML markup
    public static boolean hasHTMLTags(String content){

        // Any of the three markers counts as markup, so "<hr/>" returns true.
        if(content.contains("<h")||content.contains("<img")||content.contains("/>"))
            return true;

        return false;
    }

    /**
     * Parse the date with the given format, or return null if it doesn't match.
     **/
    protected Date convertStringToDate(String dateString, DateFormatType dateFormatType) {
        SimpleDateFormat dateFormat = getDateFormat(dateFormatType);
        if(dateFormat == null) {
            return null;
        }
        try {
            return dateFormat.parse(dateString);
        }
        catch(ParseException parseException) {
            // unparseable date, fall through to null
        }
        return null;
    }

    /**
     * Response Types for Date Parsing
     **/
    protected enum DateFormatType {
        DATE_TIME("M d, yyyy 'at' h:mm a"),
        DATE_LONG("E, M d, yyyy"),
        DATE_MEDIUM("M d"),
        DATE_SHORT("MMM dd"),
        TIME("h:mm a"),
        DATE_TIME_SITEWRENCH("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        DATE_TIME_TWITTER_TWEETS("EEE MMM dd HH:mm:ss '+0000' yyyy"),
        DATE_TIME_TWITTER_MENTIONS("EEE, dd MMM yyyy HH:mm:ss '+0000'"),
        DATE_TIME_FEED("EEE, dd MMM yyyy HH:mm:ss Z"),
        DATE_TIME_FACEBOOK("yyyy-MM-dd'T'HH:mm:ss+0000"),
        DATE_TIME_UNIVERSAL("yyyy-MM-dd'T'HH:mm:ss")
        ;

        public String format;

        DateFormatType(String format) {
            this.format = format;
        }
    }

    /**
     * Given a format type, return a SimpleDateFormat object
     **/
    private SimpleDateFormat getDateFormat(DateFormatType formatType) {
        // On first use, one Locale.US formatter is built for every enum value.
        if(dateFormats == null) {
            dateFormats = new HashMap<DateFormatType, SimpleDateFormat>();
            for(DateFormatType type : DateFormatType.values()) {
                dateFormats.put(type, new SimpleDateFormat(type.format, Locale.US));
            }
        }
        return dateFormats.get(formatType);
    }
}
