/* Stand-in for the EMUI framework class huawei.android.widget.Attributes (not served by any registry):
   the Honor stand-in under its EMUI name; Attributes.Mode is the inherited member type. */
package huawei.android.widget;

public class Attributes extends com.hihonor.android.widget.Attributes {
}
