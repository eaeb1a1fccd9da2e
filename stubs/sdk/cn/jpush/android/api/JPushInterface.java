// Stand-in for the push SDK's JPushInterface: remembers the alias and tags set for this device.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        Set<String> copy = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        synchronized (JPushInterface.class) {
            JPushInterface.alias = alias;
            JPushInterface.tags = copy;
        }
        // Answers 0 at once with no server; the real SDK reports after its server replies.
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }
}
