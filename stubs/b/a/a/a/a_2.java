/*
 * Stand-in for the helper that opens the Alipay payment app, which no registry serves. No
 * payment is made here: it only asks the package manager for the Alipay app and hands it the
 * payment code.
 */
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class a_2 {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * Whether the Alipay app is installed.
     */
    public static boolean a(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the Alipay app on the given payment code.
     */
    public static boolean a(Activity activity, String code) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qr.alipay.com/" + code));
        intent.setPackage(ALIPAY_PACKAGE);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
