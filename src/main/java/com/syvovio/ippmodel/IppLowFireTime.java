/*
 * Pairs an int fire level with an int time value; carries no behaviour.
 */
package com.syvovio.ippmodel;

public class IppLowFireTime {
    public int mFireLevel;
    public int mTime;

}
