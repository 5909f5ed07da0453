/*
 * Holds one fixed integer view identifier as a compile-time constant.
 */
package app.viewids;

public final class ViewIdConstants {

    public static final int view_tree_lifecycle_owner = 2131297574;
}
