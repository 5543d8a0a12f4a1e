/*
 * Public integer-array constants of attribute ids, held as fixed values with no logic around them.
 */
package app.attrs;

public final class AttrIds {
    public static final int[] COORDINATOR_LAYOUT = new int[]{2130903520, 2130903845};
    public static final int[] COORDINATOR_LAYOUT_LAYOUT = new int[]{16842931, 2130903529, 2130903530, 2130903531, 2130903580, 2130903590, 2130903591};
}
