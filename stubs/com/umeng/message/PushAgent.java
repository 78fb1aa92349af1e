/*
 * Stand-in for the Umeng push service (an outside service, not served by any registry and not
 * rebuilt). It keeps the aliases the app sets; register() fails, since no push server can be
 * reached from here, and the other calls answer at once.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Set<String> aliases = new HashSet<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "push service not available");
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean added = alias != null && aliases.add(type + ":" + alias);
        callBack.onMessage(added, added ? "alias added" : "alias not added");
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed = alias != null && aliases.remove(type + ":" + alias);
        callBack.onMessage(removed, removed ? "alias deleted" : "no such alias");
    }
}
