/*
 * Declares the JNI entry points of the belnefen-shared native library, which the static block
 * loads when the class is first initialized, before any native method can run. BelnefenEngine
 * calls them in order: libraryInit and its settings, then sessionInitWithFormat, then frameProci16
 * per chunk.
 */
package com.belnefen.library;

public class belnefenCore {
    static {
        System.loadLibrary("belnefen-shared");
    }

    public native void libraryInit(int theFrameProcbSize);
    public native void setEnablePreSRC(boolean yes);
    public native float sessionInitWithFormat(float theSampleRate, int theChannelMode, int theBitFormat);
    public native int frameProci16(byte[] theAudioBuf,int theSize);

    public native boolean getEnableDCT();
    public native int getDctLevel();
    public native int getDctMode();
    public native void setEnableDCT(boolean yes);
    public native void setDctParams(int theMode,int theLevel);
    public native void setSrcDecimation(int theValue);
    public native void setOutGainLevel(int theValue);
    public native float getGainLevel();

    public native void setEnableGEQ(boolean yes);
    public native float setGeqFactoryPreset(int theKey);
    public native float getGeqPreGaindB();
}
