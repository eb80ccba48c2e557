/* Stand-in for the EMUI framework interface huawei.android.widget.SwipeAdapterInterface (not served by any
   registry): the Honor stand-in under its EMUI name. */
package huawei.android.widget;

public interface SwipeAdapterInterface extends com.hihonor.android.widget.SwipeAdapterInterface {
}
