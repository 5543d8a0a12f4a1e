/*
 * A single public integer-array constant of attribute ids, kept as fixed values with no logic.
 */
package app.attrs.extra;

public final class ExtraAttrIds {
    public static final int[] RECYCLER_VIEW = new int[]{16842948, 16842987, 16842993, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407, 2130903528, 2130903780, 2130903821, 2130903832};
}
