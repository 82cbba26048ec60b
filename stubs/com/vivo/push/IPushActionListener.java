/* Stand-in for the vivo push SDK (com.vivo.push): the listener its operations report a state code to. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
