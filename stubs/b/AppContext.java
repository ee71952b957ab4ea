// Stand-in for the application-context holder of an in-app update library that no registry serves.
package b;

import android.content.Context;

public class AppContext {
    public static Context context;
}
