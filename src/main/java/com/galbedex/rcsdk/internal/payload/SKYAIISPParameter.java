/*
 * Holds the AI camera's ISP settings as plain mutable fields, all public, so callers may set them
 * directly or through the setters; the DC flag, the DC strength and the BLC area are read only
 * through the fields.
 */
package com.galbedex.rcsdk.internal.payload;

/** The AI camera's ISP: backlight (BLC) or bright-spot (BMB) compensation, and dynamic contrast (DC). */
public class SKYAIISPParameter {
    /**
     * No setter checks a range; every value is stored as given.
     */
    public boolean enableBLC;
    public boolean enableBMB;
    public int strengthBLC;
    public int strengthBMB;
    public int areaBLC;
    public boolean enableDC;
    public int strengthDC;

    public boolean isEnableBLC() { return enableBLC; }
    public void setEnableBLC(boolean enableBLC) { this.enableBLC = enableBLC; }
    public boolean isEnableBMB() { return enableBMB; }
    public void setEnableBMB(boolean enableBMB) { this.enableBMB = enableBMB; }
    public void setEnableDC(boolean enableDC) { this.enableDC = enableDC; }
    public int getStrengthBLC() { return strengthBLC; }
    public void setStrengthBLC(int strengthBLC) { this.strengthBLC = strengthBLC; }
    public int getStrengthBMB() { return strengthBMB; }
    public void setStrengthBMB(int strengthBMB) { this.strengthBMB = strengthBMB; }
    public void setStrengthDC(int strengthDC) { this.strengthDC = strengthDC; }
    public void setAreaBLC(int areaBLC) { this.areaBLC = areaBLC; }
}
