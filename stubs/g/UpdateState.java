// Stand-in for the shared update state of an in-app update library that no registry serves.
package g;

import l.UpdateConfig;

public class UpdateState {
    public static final UpdateState INSTANCE = new UpdateState();
    public final Info info = new Info();

    public Info getInfo() {
        return info;
    }

    public static class Info {
        public UpdateConfig config;
        public String apkUrl, title, content;
    }
}
