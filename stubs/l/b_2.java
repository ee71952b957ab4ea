// Stand-in for the settings object of an in-app update library that no registry serves.
package l;

public class b_2 {
    public boolean b, c, e; // b, c: show every time; e: forced update
    public String n; // appended to the package name: the "already shown" key

    // a..o as the library orders them; a set bit i of defaults gives argument i its default
    public b_2(boolean a, boolean b, boolean c, boolean d, boolean e, String f, String g, int h, boolean i,
               boolean j, int k, boolean l, boolean m, String n, int o, int defaults) {
        this.b = b;
        this.c = c;
        this.e = e;
        this.n = (defaults & 1 << 13) != 0 ? "_update_shown" : n;
    }

    public boolean getForceUpdate() {
        return e;
    }
}
