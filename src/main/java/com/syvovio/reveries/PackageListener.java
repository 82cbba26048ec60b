/*
 * Callback that Channel.receive calls once per complete frame, with the decoded body.
 */
package com.syvovio.reveries;

public interface PackageListener {
    void onPackage(int id, int cmd, String string);
}
