// Stand-in for net.sf.plist.io.domxml.DOMXMLParser: reads an XML property list with com.dd.plist (dd-plist).
// <integer> gives Long, <real> Double, <true/>/<false/> Boolean, <string> String, <date> Date, <data> byte[];
// <dict> gives an NSDictionary and <array> an NSArray (never a subclass).
package net.sf.plist.io.domxml;

import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;

import net.sf.plist.NSArray;
import net.sf.plist.NSDictionary;
import net.sf.plist.NSObject;
import net.sf.plist.NSValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DOMXMLParser {

    private final InputStream input;

    public DOMXMLParser(InputStream input) {
        this.input = input;
    }

    /** Parses the whole stream and closes it. */
    public NSObject parse() throws Exception {
        try {
            return convert(XMLPropertyListParser.parse(input));
        } finally {
            input.close();
        }
    }

    private static NSObject convert(com.dd.plist.NSObject object) {
        if (object instanceof com.dd.plist.NSDictionary) {
            Map<String, NSObject> map = new LinkedHashMap<String, NSObject>();
            for (Map.Entry<String, com.dd.plist.NSObject> entry
                    : ((com.dd.plist.NSDictionary) object).getHashMap().entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return new NSDictionary(map);
        }
        if (object instanceof com.dd.plist.NSArray) {
            List<NSObject> list = new ArrayList<NSObject>();
            for (com.dd.plist.NSObject item : ((com.dd.plist.NSArray) object).getArray()) {
                list.add(convert(item));
            }
            return new NSArray(list);
        }
        if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            if (number.isBoolean()) {
                return new NSValue(Boolean.valueOf(number.boolValue()));
            } else if (number.isInteger()) {
                return new NSValue(Long.valueOf(number.longValue()));
            }
            return new NSValue(Double.valueOf(number.doubleValue()));
        }
        if (object instanceof NSString) {
            return new NSValue(((NSString) object).getContent());
        }
        if (object instanceof NSDate) {
            return new NSValue(((NSDate) object).getDate());
        }
        if (object instanceof NSData) {
            return new NSValue(((NSData) object).bytes());
        }
        return new NSValue(object == null ? null : object.toJavaObject());
    }
}
