// Stand-in for net.sf.plist.NSArray (a property-list <array>).
package net.sf.plist;

import java.util.List;

public class NSArray extends NSObject {

    private final List<NSObject> items;

    public NSArray(List<NSObject> items) {
        this.items = items;
    }

    @Override
    public List<NSObject> getValue() {
        return items;
    }
}
