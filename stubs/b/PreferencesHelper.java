// Stand-in for the preferences helper of an in-app update library that no registry serves.
package b;

import android.content.Context;

public class PreferencesHelper {
    public static final PreferencesHelper INSTANCE = new PreferencesHelper();

    public void putBoolean(String key, boolean value) {
        Context context = AppContext.context;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
