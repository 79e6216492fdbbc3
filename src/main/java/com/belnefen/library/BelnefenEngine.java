/*
 * Wraps one native belnefenCore in a lazily built, double-checked singleton. Construction creates
 * the core and runs init, which sets the frame buffer size, enables pre-SRC and sets decimation.
 * startSession then sets the sample rate and format, and processFrame hands PCM byte chunks to the
 * core. The DCT, gain and graphic-EQ methods forward to the same core, so every caller shares one
 * set of engine settings.
 */
package com.belnefen.library;

import android.util.Log;

/**
 * Process-wide wrapper around a single belnefenCore. Callers reach it through getInstance, so the
 * native setup in init runs once per process.
 */
public class BelnefenEngine {
    private belnefenCore core;
    /**
     * Volatile so that a thread which sees a non-null instance in the unlocked check in
     * getInstance also sees the core and settings that the constructor wrote.
     */
    private static volatile BelnefenEngine instance;

    /**
     * Private so that only getInstance builds it. init runs here, before the instance is
     * published to other threads.
     */
    private BelnefenEngine() {
        Log.i("BelnefenEngine", "create belnefenCore");
        core = new belnefenCore();

        this.init();
    }

    public static BelnefenEngine getInstance() {
        if (BelnefenEngine.instance == null) {
            synchronized (BelnefenEngine.class) {
                if (BelnefenEngine.instance == null) {
                    Log.i("BelnefenEngine", "create instance!");
                    BelnefenEngine.instance = new BelnefenEngine();
                } else {
                    // Reached when another thread built the instance between the unlocked check
                    // and taking the lock; that existing instance is returned below.
                    Log.w("BelnefenEngine", "instance return null!");
                }
            }
        } else {
            Log.i("BelnefenEngine", "getInstance()");
        }
        return BelnefenEngine.instance;
    }

    private void init() {
        Log.i("BelnefenEngine", "Init()");
        this.core.libraryInit(65536);
        this.core.setEnablePreSRC(true);
        this.core.setSrcDecimation(4);
    }

    public void startSession(float fs) {
        Log.i("BelnefenEngine", "SessionInit(), fs:" + fs);
        // The float returned by sessionInitWithFormat is discarded, and fs is passed through as
        // given with no range check here.
        this.core.sessionInitWithFormat(fs, 0, 2);
    }

    public int processFrame(byte[] chunk, int capacityOfPCMBuffer) {
        // Returns the core's int result as is; neither the chunk length nor the capacity is
        // checked against the other here.
        return this.core.frameProci16(chunk, capacityOfPCMBuffer);
    }

    public boolean isDctEnabled() {
        Log.i("BelnefenEngine", "getEnableDCT():" + this.core.getEnableDCT());
        return this.core.getEnableDCT();
    }

    public void setDctEnabled(boolean on) {
        Log.i("BelnefenEngine", "soundEngine.getEnableDCT():" + this.core.getEnableDCT() + ", set to:" + on);
        // The core setter is called only when the requested state differs from the current one, so
        // setting the current state again changes nothing in the core.
        if (this.core.getEnableDCT() != on) {
            Log.w("BelnefenEngine", "setEnableDCT() " + on);
            this.core.setEnableDCT(on);
        }
    }

    public int getDctLevel() {
        int level = 0;
        // When DCT is off, the core level is not read and 0 is returned, whatever level was last
        // set through setDctParams.
        if (this.core.getEnableDCT()) {
            level = this.core.getDctLevel();
            Log.i("BelnefenEngine", "getDctLevel() level:" + level);
        }
        return level;
    }

    public void setDctParams(int mode, int level) {
        Log.i("BelnefenEngine", "setDctParams() mode:" + mode + ", level:" + level);
        this.core.setDctParams(mode, level);
    }

    public int getDctMode() {
        return this.core.getDctMode();
    }

    public void setGainLevel(int level) {
        Log.i("BelnefenEngine", "setGainLevel() level:" + level);
        this.core.setOutGainLevel(level);
    }

    public float getGainLevel() {
        return this.core.getGainLevel();
    }

    public void setGeqEnabled(boolean on) {
        Log.i("BelnefenEngine", "setGeqOn=" + on);
        this.core.setEnableGEQ(on);
    }

    // Maps the app's preset key to the engine's factory preset; unknown keys are ignored
    public void setGeqPreset(int key) {
        int preset;
        // For example, key 6 selects factory preset 9, while key 3 hits the default branch and
        // returns before the core is touched.
        switch (key)
        {
            case 4:
                preset = 7;
                break;
            case 5:
                preset = 3;
                break;
            case 6:
                preset = 9;
                break;
            case 7:
                preset = 14;
                break;
            case 8:
                preset = 16;
                break;
            case 9:
                preset = 1;
                break;
            case 10:
                preset = 19;
                break;
            case 11:
                preset = 20;
                break;
            default:
                return;
        }
        this.core.setGeqFactoryPreset(preset);
        Log.i("BelnefenEngine", "setGeqPreset=" + preset);
        // The pre-gain is read back only for the log, and the float returned by
        // setGeqFactoryPreset is ignored.
        Log.i("BelnefenEngine", "pre gain db:" + this.core.getGeqPreGaindB());
    }
}
