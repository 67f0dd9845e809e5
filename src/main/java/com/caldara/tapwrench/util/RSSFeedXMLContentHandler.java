package com.caldara.tapwrench.util;

import android.text.Html;

import com.caldara.tapwrench.models.NewsArticleFromRSS;
import com.caldara.tapwrench.models.NewsFeedFromRSS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns an RSS feed into NewsArticleFromRSS objects. Element names are matched
 * case-insensitively against the tag names configured on the NewsFeedFromRSS, so setNewsFeed must
 * be called before parsing begins.
 */
public class RSSFeedXMLContentHandler extends DefaultHandler {

    //List to hold our Business Objects
    private List<NewsArticleFromRSS> articleFromRSSList = new ArrayList<NewsArticleFromRSS>();

    //current article we're populating as we parse the XML feed
    private NewsArticleFromRSS tempArticle;

    // temp holder for current text value parsed
    private String tempVal;

    private NewsFeedFromRSS newsFeed;

    // Formatters
    private Map<DateFormatType, SimpleDateFormat> dateFormats;

    public void setNewsFeed(NewsFeedFromRSS newsFeed) {
        this.newsFeed = newsFeed;
    }

    //buffer to hold text
    private StringBuffer buffer;

    //Regex to check
    private static final String HTML_PATTERN = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

    private static Pattern pattern = Pattern.compile(HTML_PATTERN);

    /* Rough check whether the given content contains HTML markup
       (a heading tag, an image tag or a self-closing tag).
    */
    public static boolean hasHTMLTags(String content){

        // Any one of the three markers counts, so plain text that contains "<h" or "/>" is also
        // treated as markup. For example, "<hr/>" returns true.
        if(content.contains("<h")||content.contains("<img")||content.contains("/>"))
            return true;

        return false;
    }

    /*
    Method used to get the list of articles that were parsed in the feed.
    * */
    public List<NewsArticleFromRSS> getArticles() {
        return this.articleFromRSSList;
    }

    @Override
    //Event Handler
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // Each opening tag starts a fresh buffer, so endElement sees only the text gathered since
        // the most recent opening tag.
        tempVal = "";

        //new buffer whenever we hit an opening tag
        buffer = new StringBuffer();

        //when we hit the proper tag that we have set, create a new article object
        if (qName.equalsIgnoreCase(newsFeed.getTagForArticleObject())) {
            tempArticle = new NewsArticleFromRSS();
        }
        // Handle Image Case
        if (qName.equalsIgnoreCase(newsFeed.getTagForArticleMedia())) {
            // For the media element, the configured attribute value is put into the buffer first,
            // and any text content of the element is appended after it. A missing attribute
            // contributes "".
            String mediaTagAttribute = attributes.getValue(newsFeed.getAttributeForArticleMedia());
            mediaTagAttribute = (mediaTagAttribute == null) ? "" : mediaTagAttribute;
            buffer.append(mediaTagAttribute);
        }
    }

    /**
     * * This will be called everytime parser encounter a value node
     */
    //Event Handler
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The parser may deliver one text node in several chunks, which is why text is appended
        // rather than assigned.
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

        //if end of article element add article to list
        if (tempArticle != null) {
            // The article tag is checked first, so a field configured with the same tag name would
            // close the article instead of being set.
            if (qName.equalsIgnoreCase(newsFeed.getTagForArticleObject())) {
                articleFromRSSList.add(tempArticle);
                tempArticle = null;
            }
            //check against existing xml tags in our tag list
            // this might be a bit brittle..
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticleAuthor())) {
                tempArticle.setAuthor(tempVal);
            }
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticleTitle())) {
                tempArticle.setTitle(tempVal);
            }
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticleURL())) {
                tempArticle.setUrl(tempVal);
            }
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticlePreview())) {
                // The preview's HTML is rendered to plain text, and its line breaks are then
                // removed.
                tempArticle.setPreview(Html.fromHtml(tempVal).toString().replaceAll("\\n", ""));
            }
            // Fill Media URL
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticleMedia())) {
                // check for HTML Content
                if(tempVal != null && hasHTMLTags(tempVal)) {
                    // Takes the src of the first image, in double or single quotes; markup without
                    // one gives "". For example, `<img src="a.jpg"/>` yields "a.jpg".
                    Matcher matcher = pattern.matcher(tempVal);
                    String imageURL = matcher.find() ? matcher.group(1) : "";
                    tempArticle.setMediaURL(imageURL);
                }
                else{
                    tempArticle.setMediaURL(tempVal);
                }
            }
            // Handle Date
            else if (qName.equalsIgnoreCase(newsFeed.getTagForArticlePublishedDate())) {
                // try the universal format first, then the twitter mentions format
                Date date = convertStringToDate(tempVal, DateFormatType.DATE_TIME_UNIVERSAL);
                if(date == null) {
                    date = convertStringToDate(tempVal, DateFormatType.DATE_TIME_TWITTER_MENTIONS);
                }
                tempArticle.setDate(date);
            }
        }
    }

    /**
     * Parse the date with the given format, or return null if it doesn't match.
     **/
    protected Date convertStringToDate(String dateString, DateFormatType dateFormatType) {
        // The formatters are cached per handler and SimpleDateFormat is not thread-safe, so each
        // handler must be used by only one parsing thread.
        SimpleDateFormat dateFormat = getDateFormat(dateFormatType);
        if(dateFormat == null) {
            return null;
        }
        try {
            // parse(String) accepts a matching prefix and ignores any trailing text.
            return dateFormat.parse(dateString);
        }
        catch(ParseException parseException) {
            // nbd, just go to next available format
        }
        return null;
    }

    /**
     * Response Types for Date Parsing
     **/
    protected enum DateFormatType {
        /**
         * These are SimpleDateFormat patterns, always used with Locale.US. Quoted parts such as
         * '+0000' must appear literally in the input.
         */
        DATE_TIME("M d, yyyy 'at' h:mm a"),
        DATE_LONG("E, M d, yyyy"),
        DATE_MEDIUM("M d"),
        DATE_SHORT("MMM dd"),
        TIME("h:mm a"),
        DATE_TIME_SITEWRENCH("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        DATE_TIME_TWITTER_TWEETS("EEE MMM dd HH:mm:ss '+0000' yyyy"),
        DATE_TIME_TWITTER_MENTIONS("EEE, dd MMM yyyy HH:mm:ss '+0000'"),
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
        // On first use, one formatter is built for every enum value.
        if(dateFormats == null) {
            dateFormats = new HashMap<DateFormatType, SimpleDateFormat>();
            for(DateFormatType type : DateFormatType.values()) {
                dateFormats.put(type, new SimpleDateFormat(type.format, Locale.US));
            }
        }
        return dateFormats.get(formatType);
    }
}
