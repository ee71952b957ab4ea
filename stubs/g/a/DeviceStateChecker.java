// Stand-in for the download-state check of an in-app update library that no registry serves.
package g.a;

public class DeviceStateChecker {
    public static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }
}
