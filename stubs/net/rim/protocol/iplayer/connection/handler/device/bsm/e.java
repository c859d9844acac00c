// Stand-in for the HTTP proxy that loads transcoders: the watcher of one device connection, which
// keeps the content-size reports made to it.
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import java.util.Enumeration;
import java.util.Vector;

public class e {
    private static final Vector WATCHERS = new Vector();

    private String deviceId;
    private String bsmId;
    private Vector reports = new Vector();

    /**
     * Creates the watcher of a device's connection and registers it.
     */
    public e(String deviceId, String bsmId) {
        this.deviceId = deviceId;
        this.bsmId = bsmId;
        WATCHERS.add(this);
    }

    /**
     * Returns the registered watcher whose device id and BSM id equal those given, or null.
     */
    public static e W(String deviceId, String bsmId) {
        for (Enumeration en = WATCHERS.elements(); en.hasMoreElements();) {
            e watcher = (e) en.nextElement();
            if (sameId(watcher.deviceId, deviceId) && sameId(watcher.bsmId, bsmId)) {
                return watcher;
            }
        }
        return null;
    }

    private static boolean sameId(String id, String other) {
        return id == null ? other == null : id.equals(other);
    }

    /**
     * Returns the device id.
     */
    public String qz() {
        return deviceId;
    }

    /**
     * Keeps a content-size report.
     */
    public void b(f report) {
        reports.add(report);
    }

    /**
     * Returns the reports kept, oldest first.
     */
    public Vector getReports() {
        return reports;
    }
}
