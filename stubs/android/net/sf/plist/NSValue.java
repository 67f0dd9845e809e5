// Stand-in for the leaf classes of net.sf.plist (NSString, NSInteger, NSReal, NSBoolean, NSDate, NSData).
package net.sf.plist;

public final class NSValue extends NSObject {

    private final Object value;

    public NSValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
