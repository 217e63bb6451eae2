/* Stand-in for the China Merchants Bank secure-keyboard helper of its payment page. Written from this
 * app's calls. There is no bank keyboard here, so no URL is ever taken over: the page goes on in the
 * WebView and nothing is paid through this helper. */
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    /** True when the helper handled the URL itself; here never. */
    public boolean HandleUrlCall(WebView webView, String url) {
        return false;
    }
}
