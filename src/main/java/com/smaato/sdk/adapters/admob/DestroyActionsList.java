package com.smaato.sdk.adapters.admob;

import java.util.ArrayList;
import java.util.List;

/**
 * The destroy actions of the ads that the Smaato AdMob adapters created; destroy runs and forgets them.
 */
class DestroyActionsList {

    private static final List<Runnable> actions = new ArrayList<>();

    static void destroy() {
        for (Runnable action : actions) {
            action.run();
        }
        actions.clear();
    }
}
