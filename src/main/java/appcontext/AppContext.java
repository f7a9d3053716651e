package appcontext;

import android.content.Context;

/**
 * The application's context, set once at start by ContextInitializer.
 */
public final class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
