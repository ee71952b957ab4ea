// Stand-in for the settings object of an in-app update library that no registry serves.
package l;

public class UpdateConfig {
    public boolean alwaysShow, thisTimeShow, force; // the first two show the screen every time
    public String shownKeySuffix; // appended to the package name: the "already shown" key

    // a..o as the library orders them; a set bit i of defaults gives argument i its default
    public UpdateConfig(boolean a, boolean b, boolean c, boolean d, boolean e, String f, String g, int h, boolean i,
                        boolean j, int k, boolean l, boolean m, String n, int o, int defaults) {
        this.alwaysShow = b;
        this.thisTimeShow = c;
        this.force = e;
        this.shownKeySuffix = (defaults & 1 << 13) != 0 ? "_update_shown" : n;
    }

    public boolean getForceUpdate() {
        return force;
    }
}
