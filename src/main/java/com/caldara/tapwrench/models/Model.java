/*
 * Base class for the parcelable data models: it holds the numeric id, which alone decides equality
 * and hashing within one concrete class, and it leaves the parcel format to each subclass through
 * the abstract writeToParcel. It also offers date helpers that subclasses call while building
 * themselves from JSON, parsing or formatting through per-instance formatters keyed by
 * DateFormatType. Failed parses yield null rather than an exception, and sanitize maps empty
 * strings to null so both helpers hand back null for absent data.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class Model implements Parcelable {
	/**
	 * Each pattern is handed unchanged to SimpleDateFormat with Locale.US; quoted text such as
	 * '+0000' is matched as literal characters, not read as an offset.
	 */
	public enum DateFormatType {
		DATE_TIME("M d, yyyy 'at' h:mm a"),
		DATE_LONG("E, M d, yyyy"),
		DATE_MEDIUM("M d"),
		DATE_SHORT("MMM dd"),
		TIME("h:mm a"),
		DATE_TIME_SITEWRENCH("yyyy-MM-dd'T'HH:mm:ss'Z'"),
		DATE_TIME_TWITTER_TWEETS("EEE MMM dd HH:mm:ss '+0000' yyyy"),
		DATE_TIME_TWITTER_MENTIONS("EEE, dd MMM yyyy HH:mm:ss '+0000'"),
		DATE_TIME_FACEBOOK("yyyy-MM-dd'T'HH:mm:ss+0000"),
		DATE_TIME_UNIVERSAL("yyyy-MM-dd'T'HH:mm:ss"),
		DATE_TIME_GALAXY("EEE, d MMM yyyy");

		public String format;

		DateFormatType(final String format) {
			this.format = format;
		}
	}
	
	protected long id;
	public Date datestamp;
	/**
	 * Built lazily by getDateFormat and held per instance, so separate model objects never share
	 * formatter objects.
	 */
	private Map<DateFormatType, SimpleDateFormat> dateFormats;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Formatters for every type are built together on first use and then reused by this instance.
	 * Locale.US keeps month and weekday names parsing the same on every device locale. The 'Z' of
	 * DATE_TIME_SITEWRENCH marks UTC, so that formatter reads and writes UTC times.
	 */
	private SimpleDateFormat getDateFormat(final DateFormatType type) {
		if (dateFormats == null) {
			dateFormats = new HashMap<DateFormatType, SimpleDateFormat>();
			
			for (DateFormatType dft : DateFormatType.values()) {
				dateFormats.put(dft, new SimpleDateFormat(dft.format, Locale.US));
			}
			dateFormats.get(DateFormatType.DATE_TIME_SITEWRENCH).setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		return dateFormats.get(type);
	}
	
	protected Date convertStringToDate(final String dateString, final DateFormatType type) {
		SimpleDateFormat df = getDateFormat(type);
		
		// Only a null type gets here, since the cache holds an entry for every enum constant.
		if (df == null) {
			return null;
		}
		
		Date result = null;
		
		try {
			// A ParseException leaves result null, so callers receive null for an unparseable
			// string instead of failing.
			result = df.parse(dateString);
		}
		catch (final ParseException pe) {
			// Do nothing here.
		}
		
		return result;
	}

	/**
	 * Builds a fresh formatter on each call from an arbitrary pattern, bypassing the cache; it
	 * returns null on a parse failure the same way.
	 */
	protected Date convertStringToDate(final String dateString, final String format) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
		Date result = null;
		
		try {
			result = df.parse(dateString);
		}
		catch (final ParseException pe) {
			// Do nothing here.				
		}
		
		return result;
	}
	
	protected String convertDateToString(final Date date, final DateFormatType type) {
		SimpleDateFormat df = getDateFormat(type);
		
		if (df == null) {
			return null;
		}
		
		return df.format(date);
	}
	
	/**
	 * Treats empty and null alike, so fields filled from blank JSON strings end up null.
	 */
	protected String sanitize(final String raw) {
		if (raw == null || raw.length() == 0) {
			return null;
		}
		
		return raw;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public abstract void writeToParcel(Parcel dest, int flags);
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass() means a NewsFeed and a PhotoGallery with the same id are never
		// equal.
		if (o == null || getClass() != o.getClass()) return false;

		Model model = (Model) o;

		return id == model.id;

	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low 32, e.g. id = (1L << 32) | 5 gives 1 ^ 5 = 4.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return "Model{" +
				"id=" + id +
				'}';
	}
}
