/*
 * Serializable value object carrying one wake-up measurement: doubles snrlf, snrhf and soundLevel,
 * plus ints doa and index, which SmartPJni.send takes. Constructors fill none, three or all five
 * fields, and the rest stay at zero. equals and hashCode both cover all five fields, so instances
 * behave as values in sets and maps.
 */
package com.syvovio.smartp;

import java.io.Serializable;

public class WakeUpData implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable across builds as long as the
     * field layout stays the same.
     */
    private static final long serialVersionUID = 782730928231247247L;

    public WakeUpData() {

    }
    
    /**
     * soundLevel and doa keep their defaults of 0.0 and 0.
     */
    public WakeUpData(double snrlf_, double snrhf_, int index_) {
        snrlf = snrlf_;
        snrhf = snrhf_;
        index = index_;
    }

    public WakeUpData(double snrlf_, double snrhf_, double soundLevel_, int doa_, int index_) {
        snrlf = snrlf_;
        snrhf = snrhf_;
        soundLevel = soundLevel_;
        doa = doa_;
        index = index_;
    }
    
    public double getSnrlf() {
        return snrlf;
    }
    
    public void setSnrlf(double snrlf) {
        this.snrlf = snrlf;
    }
    
    public double getSnrhf() {
        return snrhf;
    }
    
    public void setSnrhf(double snrhf) {
        this.snrhf = snrhf;
    }
    
    public int getIndex() {
        return index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public double getSoundLevel() {
        return soundLevel;
    }
    
    public void setSoundLevel(double soundLevel) {
        this.soundLevel = soundLevel;
    }
    
    public int getDoa() {
        return doa;
    }

    public void setDoa(int doa) {
        this.doa = doa;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WakeUpData wakeupData = (WakeUpData) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with the string-based hashCode.
        if (Double.compare(wakeupData.snrlf, snrlf) != 0)
            return false;
        if (Double.compare(wakeupData.snrhf, snrhf) != 0)
            return false;
        if (index != wakeupData.index)
            return false;
        if (Double.compare(wakeupData.soundLevel, soundLevel) != 0)
            return false;
        if (doa != wakeupData.doa)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each field is hashed through its string form, so equal values give equal terms. Example:
        // "0.0".hashCode() is 48*961 + 46*31 + 48 = 47602, so a zero snrlf takes result from 1 to
        // 31*1 + 47602 = 47633.
        result = 31 * result + String.valueOf(snrlf).hashCode();
        result = 31 * result + String.valueOf(snrhf).hashCode();
        result = 31 * result + String.valueOf(index).hashCode();
        result = 31 * result + String.valueOf(soundLevel).hashCode();
        result = 31 * result + String.valueOf(doa).hashCode();

        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WakeUpdata{");
        sb.append("snrlf=").append(snrlf);
        sb.append(", snrhf=").append(snrhf);
        sb.append(", index=").append(index);
        sb.append(", soundLevel=").append(soundLevel);
        sb.append(", doa=").append(doa);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Fields sit after the methods; with the no-arg constructor all five stay zero until set.
     */
    private double snrlf;
    private double snrhf;
    private int index;
    private double soundLevel;
    private int doa;
    
}
