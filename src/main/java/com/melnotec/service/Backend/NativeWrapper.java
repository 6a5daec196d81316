/*
 * Static bridge between Java and the native liquiddecoder library. Most methods check
 * LiquidApplication.proEnabled and, when it is true, skip native code and return a neutral value
 * (0, null, an empty string or false); initLib returns true instead. Methods that take a handle
 * also skip the call when the handle is 0, so a missing handle gives the same neutral result. The
 * open methods store the opened stream's format in the static audioFormat. openShoutcast and
 * setCloudData fill static cloud fields that the title, URL and image getters read later.
 */
package com.melnotec.service.Backend;

import androidx.annotation.Keep;

import app.util.LiquidApplication;

import java.io.File;

@SuppressWarnings("FieldCanBeLocal")
public class NativeWrapper {
    /**
     * 0 means the title and URL getters ask native code; any other value makes them return the
     * strings given to setCloudData. Only openShoutcast sets it.
     */
    private static int mCloudType;
    private static String mCloudName;
    private static String mCloudUrlImage;
    private static String mStreamService;
    /**
     * Each open method reassigns this, so it describes the most recently opened handle, not
     * necessarily the one currently playing.
     */
    private static AudioFormat audioFormat;

    static{
        if(!LiquidApplication.proEnabled) {
			//Load native code
            System.loadLibrary("liquiddecoder");
        }
    }

    public static int[] ChromaPrintGetRawFingerPrint(long handle){
        int[] temp = null;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0) temp = nchromaprintgetRawFingerprint(handle);
        }
        return temp;
    }

    public static String GetChromaFingerprint(long handle){
        String temp = "";
        if(!LiquidApplication.proEnabled) {
			if (handle != 0) temp = nchromaprintgetFingerprint(handle);
        }
        return temp;
    }

    public static String GetCloudImageUrl(){
        String temp = null;
        if(!LiquidApplication.proEnabled) {
            temp = mCloudUrlImage;
        }
        return temp;
    }

    /**
     * An exception from native code is printed and 0 is returned, the same value as for a zero
     * handle or proEnabled.
     */
    public static long GetCurrentTime(long handle){
        long temp = 0L;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				try {
					temp = nGetCurrentTime(handle, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        return temp;
    }

    public static long GetLengthTime(long handle)	{
        long temp = 0L;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				try {
					temp = nLenghtInSec(handle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }

        return temp;
    }

    /**
     * For cloud types this returns the name stored by setCloudData, which is null if setCloudData
     * was never called.
     */
    public static String GetShoutcastTitle(){
        String temp = null;
        if(!LiquidApplication.proEnabled) {
            if (mCloudType == 0)
                temp = nGetShoutcastTitle();
            else
                temp = mCloudName;
        }
        return temp;
    }

    /**
     * Unlike GetShoutcastTitle, this returns an empty string rather than null when proEnabled is
     * set.
     */
    public static String GetShoutcastURL(){
        String temp = "";
        if(!LiquidApplication.proEnabled) {
            if (mCloudType == 0)
                temp = nGetShoutcastURL();
            else
                temp = mStreamService;
        }
        return temp;
    }

    /**
     * BufferStream treats a result above 0 as data received and any other value as none. The 0
     * returned here for a zero handle or proEnabled therefore counts toward its 30-second timeout.
     */
    public static int ProcessURLFeed(long handle, int length, int type) {
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
				ret = nProcessURLFeed(handle, length, type);
        }

        return ret;
    }

    public static void SeekToTime(long handle, long timeMS){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
				nseekToTime(handle, timeMS);
        }
    }

    public static int chromaPrintProcess(long handle, int frames){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				ret = nchromaprintprocess(handle, frames);
			}
        }
        return ret;
    }

    public static void chromaprint_finish(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				nchromaprintfinish(handle);
			}
        }
    }

    public static void chromaprint_start(int sampleRate, int channels, long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0) nchromaprintstart(sampleRate, channels,handle);
        }
    }

    public static void cleanupLib(){
        if(!LiquidApplication.proEnabled) {
            ncleanupLib();
        }
    }

    public static void cleanupSoundFile(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0) nclose(handle,true);
        }
    }

    /**
     * Not tied to any handle: in, out and len go straight to native code, and a native exception
     * yields 0.
     */
    public static int convertForRecognition(byte[] in, byte[] out, int len){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			try {
				ret = nconvert(in, out, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return ret;
    }

    public static void enableEQ(boolean doEQ){
        if(!LiquidApplication.proEnabled) {
            nEnableEQ(doEQ);
        }
    }

    public static void finishAnalysis(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
				nAnalysisFinish(handle);
        }
    }

    public static void freeHandle(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0) nfreeHandle(handle,true);
        }
    }

    public static Object getAnalysisResult(long handle){
        Object ret = null;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				ret = ngetAnalysisResult(handle);
			}
        }
        return ret;
    }

    /**
     * This is not gated by proEnabled. Every assignment to audioFormat sits inside a proEnabled
     * check, so in that mode this returns null.
     */
    public static AudioFormat getAudioFormat(){
        return audioFormat;
    }

    public static int getBandFrequency(int b){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
            ret = ngetBandFrequency(b);
        }
        return ret;
    }

    /**
     * The native call takes data before size, the reverse of this method's parameter order;
     * exceptions are printed and 0 is returned.
     */
    public static int getPCM(long handle, int size, byte[] data){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				try {
					ret = nplay(handle, data, size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        return ret;
    }

    /**
     * cachedir is concatenated directly, so it needs a trailing separator: "/data/cache/" gives
     * "/data/cache/shoutcast/", while "/data/cache" would give "/data/cacheshoutcast/". A failure
     * to create the directory is only logged and does not stop initialization. The directory step
     * runs even when proEnabled is set, in which case true is returned without calling ninitLib.
     */
    public static boolean initLib(String cachedir, boolean useAVFoundation){
        try{
            File sc = new File(cachedir + "shoutcast" + File.separator);

            if(sc.exists() && sc.isDirectory()){
                LiquidApplication.logShareImage(NativeWrapper.class.getName() + " shoutcast dir : " + cachedir + "shoutcast" + File.separator + " already exists ");
            }
            else if(sc.mkdirs()){
                LiquidApplication.logShareImage(NativeWrapper.class.getName() + " new shoutcast path at :" + cachedir + "shoutcast" + File.separator + " was created successfully");
            }
            else{
                LiquidApplication.logShareImage(NativeWrapper.class.getName() + " unable to create shoutcast directory !!");
            }
        }catch(Exception e){
            LiquidApplication.logShareImage(NativeWrapper.class.getName() + " Exception while creating shoutcast directory !!");
        }

        return LiquidApplication.proEnabled || ninitLib(cachedir, useAVFoundation);
    }

    /**
     * nopen fills metaData, and its first three entries become the AudioFormat arguments; the
     * fourth is not read here. If nopen throws, the exception is printed, 0 is returned and
     * audioFormat keeps its earlier value.
     */
    public static long initSoundFile(String src, int nextSong){
        long ret = 0L;
        if(!LiquidApplication.proEnabled) {
            long[] metaData = new long[4];
			if (src != null)
			{
				try {
					LiquidApplication.logShareImage(NativeWrapper.class.getName() + " initSoundFile " + src);
					ret = nopen(src, metaData, nextSong);
					audioFormat = new AudioFormat((int)metaData[0], (int)metaData[1], (int)metaData[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }

        return ret;
    }

    /**
     * Same flow as initSoundFile, except that it opens through nopenForAnalysis.
     */
    public static long initSoundFileForAnalysis(String src, int nextSong){
        long ret = 0L;
        if(!LiquidApplication.proEnabled) {
            long[] metaData = new long[4];
			if (src != null)
			{
				try
				{
					LiquidApplication.logShareImage(NativeWrapper.class.getName() + " initSoundFileForAnalysis " + src);
					ret = nopenForAnalysis(src, metaData, nextSong);
					audioFormat = new AudioFormat((int)metaData[0], (int)metaData[1],(int)metaData[2]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
        }
        return ret;
    }

    /**
     * Same flow as initSoundFile, except that it opens through nopenForRecognition.
     */
    public static long initSoundFileForRecognition(String src, int nextSong){
        long ret = 0L;
        if(!LiquidApplication.proEnabled) {
            long[] metaData = new long[4];
			if (src != null)
			{
				try {
					LiquidApplication.logShareImage(NativeWrapper.class.getName() + " initSoundFileForRecognition " + src);
					ret = nopenForRecognition(src, metaData, nextSong);
					audioFormat = new AudioFormat((int)metaData[0], (int)metaData[1], (int)metaData[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        return ret;
    }

    @SuppressWarnings("SameReturnValue")
    public static boolean isMixStarted(){
        return !LiquidApplication.proEnabled && nismixStarted();
    }

    /**
     * Returns the type last passed to openShoutcast, or 0 if none was opened or proEnabled is set.
     */
    static int isShoutCasting(){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
            ret = mCloudType;
        }
        return ret;
    }

    /**
     * Unlike the other handle wrappers, this proceeds when either handle is nonzero, so one of
     * handle and handle2 may be 0 when nmix runs. Data is passed before size to the native call.
     */
    public static int mix(long handle, long handle2, int size, byte[] data){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0 || handle2 != 0)
			{
				try {
					ret = nmix(handle, handle2, data, size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        return ret;
    }

    public static void mixMode(boolean mix){
        if(!LiquidApplication.proEnabled) {
            nmixmode(mix);
        }
    }

    public static void normalizeMode(boolean doNormalize){
        if(!LiquidApplication.proEnabled) {
            nnormalize(doNormalize);
        }
    }

    /**
     * Unlike the file openers, this does not null-check src and does not catch exceptions.
     */
    static long openShoutcast(String src, int type) {
        long ret = 0L;
        if(!LiquidApplication.proEnabled) {
            mCloudType = type;
            long[] metaData = new long[4];
            // mCloudType is stored before this call, so the title and URL getters switch source
            // even if the native open returns 0.
            ret = nopenShoutcast(src, metaData, mCloudType);

            // a third value of 208 selects 16 bits, anything else 8 bits
            audioFormat = new AudioFormat((int)metaData[0], (int)metaData[1], (int)metaData[2] == 208 ? 16 : 8);
        }
        return ret;
    }

    public static int playURLFrame(long handle, int size, byte[] data) {
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
				ret = nplayFrame(handle, size, data);
        }
        return ret;
    }

    public static int processAnalysis(long handle, int size){
        int ret = 0;
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				ret = nAnalysisProcess(handle, size);
			}
        }
        return ret;
    }

    public static void removePlaybackHandler(){
        if(!LiquidApplication.proEnabled) {
            nremovePlaybackhandler();
        }
    }

    public static void saveToDisk(long handle, String src){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				nsaveToDisk(handle, src);
			}
        }
    }

    /**
     * Not gated by proEnabled. The name and stream service are read back only when mCloudType is
     * nonzero, while the image URL is returned whenever proEnabled is false.
     */
    public static void setCloudData(String name, String urlImage, String streamService){
        mCloudName = name;
        mCloudUrlImage = urlImage;
        mStreamService = streamService;
    }

    public static void setDynamicNormalizerOptions(int peakWindow, int smooth, float correctionFactor,double innerBoundry, double outerBoundry, boolean normalize){
        if(!LiquidApplication.proEnabled) {
            nsetDynamicNormalizeroptions(peakWindow, smooth, correctionFactor, innerBoundry, outerBoundry, normalize);
        }
    }

    /**
     * A null array returns false without a native call, the same result as when proEnabled is set.
     */
    public static boolean setEqBands(int[] bands){
        boolean ret = false;
        if(!LiquidApplication.proEnabled) {
            if (bands != null)
            {
                ret = nsetEQbands(bands);
            }
        }
        return ret;
    }

    public static void setFifoSize(int s){
        if(!LiquidApplication.proEnabled) {
            nsetFIFOsize(s);
        }
    }

    public static void setMaxAnalysisLength(int maxLength){
        if(!LiquidApplication.proEnabled) {
            nsetMaxAnalysisLength(maxLength);
        }
    }

    public static void setMixTime(int time){
        if(!LiquidApplication.proEnabled) {
            nmixtime(time);
        }
    }

    public static void setPlaybackHandler(Object playbackhandler){
        if(!LiquidApplication.proEnabled) {
            nsetPlaybackhandler(playbackhandler);
        }
    }

    public static void startAnalysis(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				nAnalysisStart(handle);
			}
        }
    }

    public static void stopSaveToDisk(long handle){
        if(!LiquidApplication.proEnabled) {
			if (handle != 0)
			{
				nstopsaveToDisk(handle);
			}
        }
    }

    @Keep
    private static native void nAnalysisFinish(long handle);

    @Keep
    private static native int nAnalysisProcess(long c, int frames);

    @Keep
    private static native void nAnalysisStart(long c);

    @Keep
    private static native void nEnableEQ(boolean doEQ);

    private static native long nGetCurrentTime(long handle, boolean isTime);

    @Keep
    private static native String nGetShoutcastTitle();

    @Keep
    private static native String nGetShoutcastURL();

    @Keep
    private static native String nGetSoundCloudDuration();

    @Keep
    private static native long nLenghtInSec(long handle);

    @Keep
    private static native int nProcessURLFeed(long handle, int len, int type);

    @Keep
    private static native void nchromaprintfinish(long handle);

    @Keep
    private static native String nchromaprintgetFingerprint(long handle);

    @Keep
    private static native int[] nchromaprintgetRawFingerprint(long handle);

    @Keep
    private static native int nchromaprintprocess(long handle, int samples);

    @Keep
    private static native void nchromaprintstart(int sampleRate, int channels, long handle);

    @Keep
    private static native void ncleanupLib();

    @Keep
    private static native void nclose(long c, boolean b);

    @Keep
    private static native int nconvert(byte[] fm, byte[] to, int size);

    private static native void nfreeHandle(long handle, boolean b);

    @Keep
    private static native Object ngetAnalysisResult(long c);

    @Keep
    private static native int ngetBandFrequency(int i);

    @Keep
    private static native int ngetFifoBufferSize(long c);

    @Keep
    private static native double[] ngetPowerDB(byte[] wave);

    @Keep
    private static native boolean ninitLib(String cacheDir, boolean useAVFoundation);

    @Keep
    private static native boolean nismixStarted();

    @Keep
    private static native int nmix(long c, long c2, byte[] data, int size);

    @Keep
    private static native void nmixmode(boolean mix);

    @Keep
    private static native void nmixtime(int ms);

    @Keep
    private static native void nnormalize(boolean normalize);

    @Keep
    private static native long nopen(String file, long[] metaData, int nextSong);

    @Keep
    private static native long nopenForAnalysis(String file, long[] metaData, int nextSong);

    @Keep
    private static native long nopenForRecognition(String file, long[] metaData, int nextSong);

    @Keep
    private static native long nopenShoutcast(String url, long[] metaData, int type);

    @Keep
    private static native int nplay(long c, byte[] data, int frames);

    @Keep
    private static native int nplayFrame(long handle, int len, byte[] data);

    @Keep
    private static native void nremovePlaybackhandler();

    @Keep
    private static native boolean nresetEQbands();

    @Keep
    private static native void nresetFIFOsize(long c);

    @Keep
    private static native void nsaveToDisk(long c, String dir);

    @Keep
    private static native void nseek(long c, int ms);

    @Keep
    private static native void nseekToTime(long handle, long timeMS);

    @Keep
    private static native void nsetDynamicNormalizeroptions(int peakWindow, int interval, float factorPeak,double percentile1, double percentile2, boolean normalize);

    @Keep
    private static native boolean nsetEQbands(int[] bands);

    @Keep
    private static native void nsetFIFOsize(int fifoSize);

    @Keep
    private static native void nsetMaxAnalysisLength(int maxLength);

    @Keep
    private static native void nsetPlaybackhandler(Object obj);

    @Keep
    private static native void nstopsaveToDisk(long c);
}
