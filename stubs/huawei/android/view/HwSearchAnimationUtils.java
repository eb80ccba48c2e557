/* Stand-in for the EMUI framework class huawei.android.view.HwSearchAnimationUtils (not served by any
   registry): the Honor stand-in under its EMUI name (an EMUI HwToolbar is a Honor one). */
package huawei.android.view;

public class HwSearchAnimationUtils extends com.hihonor.android.view.HwSearchAnimationUtils {
}
