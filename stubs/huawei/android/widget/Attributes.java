/* Stand-in for the EMUI framework class huawei.android.widget.Attributes (not served by any registry):
   the open-item mode of a SwipeItemMangerImpl. */
package huawei.android.widget;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
