// Stand-in for appcompat's shrunk styleable holder: the attribute array that
// AdImageLoader.getActionModeHeight reads the action mode bar's height from.
package android.support.v7.a;

public final class a {
    /** The styleable: the height attribute alone. */
    public static final int[] a = {android.R.attr.height};
    /** Index of the height in a. */
    public static final int l = 0;

    private a() {
    }
}
