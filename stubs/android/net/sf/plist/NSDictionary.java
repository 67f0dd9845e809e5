// Stand-in for net.sf.plist.NSDictionary (a property-list <dict>).
package net.sf.plist;

import java.util.Map;
import java.util.Set;

public class NSDictionary extends NSObject {

    private final Map<String, NSObject> entries;

    public NSDictionary(Map<String, NSObject> entries) {
        this.entries = entries;
    }

    @Override
    public Map<String, NSObject> getValue() {
        return entries;
    }

    public Set<Map.Entry<String, NSObject>> entrySet() {
        return entries.entrySet();
    }
}
