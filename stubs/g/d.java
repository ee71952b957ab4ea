// Stand-in for the shared update state of an in-app update library that no registry serves.
package g;

import l.b_2;

public class d {
    public static final d c_3 = new d();
    public final Info info = new Info();

    public Info f() {
        return info;
    }

    public static class Info {
        public b_2 d; // settings
        public String c_3, a_4, b; // file URL, title, content
    }
}
