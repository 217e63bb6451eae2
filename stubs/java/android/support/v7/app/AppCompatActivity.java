/*
 * Stand-in for the support library's v7 AppCompatActivity: the app uses nothing of it beyond what
 * FragmentActivity gives (no action bar or toolbar calls). Written from this app's calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
