// Stand-in for the preferences helper of an in-app update library that no registry serves.
package b;

import android.content.Context;

public class f_2 {
    public static final f_2 a = new f_2();

    public void a(String key, boolean value) {
        Context context = AppContext.context;
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean(key, value).apply();
    }
}
