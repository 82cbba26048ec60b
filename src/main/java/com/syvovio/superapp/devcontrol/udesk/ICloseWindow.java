/*
 * Single-method callback through which an implementer is asked to close its activity.
 */
package com.syvovio.superapp.devcontrol.udesk;

public interface ICloseWindow {
    void closeActivty();
}
