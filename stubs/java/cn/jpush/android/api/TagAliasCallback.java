/* Stand-in for the JPush SDK's alias/tag answer callback. Written from this app's calls:
 * gotResult(code, alias, tags), code 0 meaning the alias was set. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
