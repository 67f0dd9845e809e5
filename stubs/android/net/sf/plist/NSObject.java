// Stand-in for net.sf.plist.NSObject (property-list value); parsing is done by dd-plist, see DOMXMLParser.
package net.sf.plist;

public abstract class NSObject {

    /** The Java value: String, Long, Double, Boolean, Date or byte[] for leaves; see the container classes. */
    public abstract Object getValue();
}
