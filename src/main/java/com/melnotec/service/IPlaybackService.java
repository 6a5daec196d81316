/*
 * Defines a binder contract through which a client drives a playback service in another process,
 * with each method tied to a fixed transaction code and a fixed order of parcelled arguments. A
 * client gets an IPlaybackService from Stub.asInterface. That returns the local object when the
 * binder lives in the same process, and otherwise wraps the binder in Proxy. Proxy writes the
 * interface token and the arguments into a Parcel, sends it with transact, then reads an exception
 * header and any result from the reply. On the service side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the subclass method and writes the header and
 * result back. When transact returns false and a default implementation is set, Proxy hands the
 * call to it instead.
 */
package com.melnotec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The order of declarations here has no effect on the wire. Each method is tied to its transaction
 * code by two things: the matching case in Stub.onTransact and the literal that Proxy passes to
 * transact. A new method therefore needs a fresh code in both places, and an existing code must
 * keep its number while peers built against it may still call in. Booleans travel as an int that
 * is 1 or 0, and every read of one treats any nonzero int as true.
 */
public interface IPlaybackService extends IInterface {
   /**
    * Code 85. The title is written before the url, and the stub reads the two strings back by
    * position. Nothing on the wire labels which string is which, so swapping the parameters on one
    * side only would swap the values without any error.
    */
   void CreateUrlNotification(String title, String url) throws RemoteException;

   /**
    * Code 38. The type argument goes out as one int and the result comes back as one int.
    */
   int GetFifoTime(int type);

   String GetLastPlayedCloudArtistName() throws RemoteException;

   String GetLastRadioStationName() throws RemoteException;

   String GetLastRadioStationUrl() throws RemoteException;

   String GetLastRadioStationUrlPic() throws RemoteException;

   int GetLastStreamType() throws RemoteException;

   void LockWait(boolean lock);

   int MPStatus() throws RemoteException;

   int MPType() throws RemoteException;

   /**
    * Code 41. Both arguments are longs written handle first, so their order is the only thing that
    * keeps them apart on the wire.
    */
   void SeekToTime(long handle, long time);

   void SetFifoTime(int time) throws RemoteException;

   void SetSavePath(String path) throws RemoteException;

   void UnregisterActivity() throws RemoteException;

   /**
    * Code 25. Three strings are written in the order songId, title, artist and read back
    * positionally.
    */
   void UpdateRecentList(String songId, String title, String artist);

   void activateSleepMode(boolean enabled) throws RemoteException;

   void chromaprintGetRawFingerprint(long handle);

   int chromaprintProcess(long handle, int length) throws RemoteException;

   void chromaprintStart(int sampleRate, int channels, long handle) throws RemoteException;

   void chromaprint_finish(long handle) throws RemoteException;

   void cleanAll() throws RemoteException;

   void cleanupSoundFile(long handle) throws RemoteException;

   void clearAudioPlaylist();

   void enableAllAudio(boolean enabled) throws RemoteException;

   void enableEQ(boolean enabled);

   void enableMixMode(boolean enabled) throws RemoteException;

   void enableNormalizeMode(boolean enabled) throws RemoteException;

   void enableVolumeFadeEffect(boolean enabled) throws RemoteException;

   void finishAudioAnalysis(long handle);

   void freeHandle(long handle) throws RemoteException;

   /**
    * Code 96. This is the only method whose result is a Parcelable object, sent after a marker int
    * that tells the proxy whether an object follows.
    */
   SoundAnalyserResults getAudioAnalyserResults(long handle);

   int getAudioPlayListSize() throws RemoteException;

   int getAudioSessionId() throws RemoteException;

   int getBandFrequency(int band) throws RemoteException;

   int getBandValue(int band) throws RemoteException;

   long getChromaDuration(long handle) throws RemoteException;

   String getChromaFingerprint(long handle) throws RemoteException;

   String getCurPlayedSongID() throws RemoteException;

   String getCurSongId() throws RemoteException;

   String getCurSongPath();

   String getCurrentAlbumID() throws RemoteException;

   int getCurrentPosition() throws RemoteException;

   String getCurrentSongAlbum() throws RemoteException;

   String getCurrentSongArtist() throws RemoteException;

   String getCurrentSongTitle() throws RemoteException;

   String getOriginalStreamURL() throws RemoteException;

   int getRecognizerType() throws RemoteException;

   boolean getRepeat() throws RemoteException;

   int getReverbPreset() throws RemoteException;

   boolean getShuffle() throws RemoteException;

   int getSongDuration() throws RemoteException;

   String getStationPic() throws RemoteException;

   String getSteamTitle() throws RemoteException;

   String getSteamUrl() throws RemoteException;

   String getStreamStationName() throws RemoteException;

   String getUrlStream() throws RemoteException;

   /**
    * Code 39. The long that comes back is passed to the caller unchanged; the proxy never inspects
    * it.
    */
   long initSoundFile(String path, int mode) throws RemoteException;

   /**
    * Code 40. This has the same wire shape as code 39, a string and an int out and a long back, so
    * only the code number selects which service method runs.
    */
   long initSoundFileForAnalysis(String path, int mode);

   boolean isAllAudiosEnabled() throws RemoteException;

   boolean isEqEnabled() throws RemoteException;

   boolean isMixable();

   boolean isRecognizing() throws RemoteException;

   boolean isSavingToDisk() throws RemoteException;

   void pause() throws RemoteException;

   boolean playAudioFile() throws RemoteException;

   boolean playAudioPath(String path) throws RemoteException;

   /**
    * Code 4. Three strings and then an int are written in parameter order; the stub relies on that
    * order to rebuild the call.
    */
   void playURLStream(String url, String stationName, String stationPic, int streamType) throws RemoteException;

   void postBind() throws RemoteException;

   int processAudioAnalysis(long handle, int length);

   void resume() throws RemoteException;

   void saveToDisk() throws RemoteException;

   void seekTo(long position) throws RemoteException;

   void setAlbumMediaList(String albumId) throws RemoteException;

   void setAllMediaList(String songId) throws RemoteException;

   void setAnalysisMaxTime(int maxTime) throws RemoteException;

   void setArtistsMediaList(String artistId) throws RemoteException;

   /**
    * Code 101. The array is sent with writeTypedArray and rebuilt on the other side with
    * CloudObject.CREATOR, so CloudObject's own parcel layout has to agree on both sides.
    */
   void setCloudList(CloudObject[] cloudObjects) throws RemoteException;

   void setCurrentPositionID(String id) throws RemoteException;

   /**
    * Code 26. The six values are of four types: int, int, float, double, double, and then the flag
    * as an int. Every reader of these values has to follow exactly this type sequence.
    */
   void setDynamicNormalizerOptions(int frameLength, int filterSize, float peakValue, double maxGain, double targetRms, boolean coupling);

   /**
    * Code 31. Nine ints are written one per band, band0 first. The count is fixed by the
    * signature, so supporting a different number of bands means changing this method on both
    * sides.
    */
   void setEqValues(int band0, int band1, int band2, int band3, int band4, int band5, int band6, int band7, int band8) throws RemoteException;

   void setEqualizerState(boolean enabled) throws RemoteException;

   void setFavouriteList() throws RemoteException;

   void setFolderMediaList(String folderPath) throws RemoteException;

   /**
    * Code 98. It takes no argument and returns a boolean carried back as 1 or 0.
    */
   boolean setMix();

   void setMixTime(int time) throws RemoteException;

   void setPlayListMediaList(String playlistId) throws RemoteException;

   /**
    * Code 88. The two flags are written as ints before the songId string, and the stub reads int,
    * int, string in that order.
    */
   void setRecentMediaList(boolean recentlyAdded, boolean recentlyPlayed, String songId) throws RemoteException;

   /**
    * Code 81. A flag is written as an int followed by the type int, so the stub's two readInt
    * calls take the flag first.
    */
   void setRecognizer(boolean enabled, int type) throws RemoteException;

   /**
    * Code 65. It both sends and returns a boolean, each flattened to 1 or 0 on its way across.
    */
   boolean setRepeat(boolean repeat) throws RemoteException;

   void setReverbPreset(int preset) throws RemoteException;

   boolean setShuffle(boolean shuffle) throws RemoteException;

   void setSleepTime(int time) throws RemoteException;

   void setSoundCloudId(int id) throws RemoteException;

   void skipBack() throws RemoteException;

   void skipForward() throws RemoteException;

   void startAudioAnalysis(long handle);

   void stop() throws RemoteException;

   void stopURLStream();

   void stopsaveToDisk() throws RemoteException;

   void unsetMix() throws RemoteException;

   void updateCloudStreamData(String title, String artist, String url);

   /**
    * Code 61. It carries no arguments and returns a boolean decoded from the reply int.
    */
   boolean updatePlaybackData() throws RemoteException;

   /**
    * This is the service-side base: a subclass supplies the interface methods, and this class
    * turns incoming transactions into calls on them. Because the class is both the Binder and the
    * interface, the same instance is what asBinder returns and what asInterface finds in the same
    * process.
    */
   public abstract static class Stub extends Binder implements IPlaybackService {
      public Stub() {
         // Registering this object under the descriptor is what lets queryLocalInterface in
         // asInterface return it directly to callers in the same process, so those calls skip
         // parcelling altogether.
         this.attachInterface(this, "com.melnotec.service.IPlaybackService");
      }

      /**
       * A null binder gives null. A binder registered in this process under the descriptor is
       * returned as-is, so its calls run on the caller's thread without copying. Any other binder
       * gets a new Proxy each time this method is called.
       */
      public static IPlaybackService asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.melnotec.service.IPlaybackService");
            // The instanceof test covers an object registered under this descriptor that does not
            // implement this interface. Such an object is not cast; it is wrapped in a Proxy just
            // like a remote binder.
            return localInterface != null && localInterface instanceof IPlaybackService ? (IPlaybackService)localInterface : new IPlaybackService.Stub.Proxy(binder);
         }
      }

      /**
       * Returns the fallback shared by every Proxy, held in Proxy.sDefaultImpl, or null when none
       * is set.
       */
      public static IPlaybackService getDefaultImpl() {
         return IPlaybackService.Stub.Proxy.sDefaultImpl;
      }

      @Override
      public IBinder asBinder() {
         // The stub is its own binder, so it returns itself.
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Code 1598968902 bypasses both the switch and the token check, and its reply is built
         // after the switch.
         if (code != 1598968902) {
            switch (code) {
               case 1:
                  // enforceInterface compares the token that the proxy wrote first against this
                  // descriptor and throws on a mismatch. Without it, a parcel meant for another
                  // interface would be read as this one's arguments.
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.clearAudioPlaylist();
                  // The header has to come before any result because Proxy calls readException
                  // before it reads a value. A void call writes only this header.
                  reply.writeNoException();
                  return true;
               case 2: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The boolean is flattened to 1 or 0 so that Proxy can read it back with readInt
                  // and test it against zero.
                  int result = this.playAudioFile() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 3: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The path is read straight from the parcel. It can be null, because writeString
                  // and readString both carry null.
                  int result = this.playAudioPath(data.readString()) ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 4:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Java evaluates arguments from left to right. The three readString calls and
                  // the readInt therefore pick up url, stationName, stationPic and streamType in
                  // the order Proxy wrote them.
                  this.playURLStream(data.readString(), data.readString(), data.readString(), data.readInt());
                  reply.writeNoException();
                  return true;
               case 5:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Title, artist and url come off the parcel in that order. With three strings of
                  // the same type, a mismatch in order would not fail; it would just assign the
                  // wrong values.
                  this.updateCloudStreamData(data.readString(), data.readString(), data.readString());
                  reply.writeNoException();
                  return true;
               case 6:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.stopURLStream();
                  reply.writeNoException();
                  return true;
               case 7:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setCurrentPositionID(data.readString());
                  reply.writeNoException();
                  return true;
               case 8: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.MPStatus();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 9: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.MPType();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 10:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The argument is decoded with != 0, so any int other than 0 means true. Proxy
                  // only ever writes 1 or 0.
                  this.setEqualizerState(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 11:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // This reads a single boolean just like code 10, yet it goes to a different
                  // method. The code number alone decides which one runs.
                  this.enableEQ(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 12:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The preset int is passed through as received. Any range check has to happen in
                  // the subclass.
                  this.setReverbPreset(data.readInt());
                  reply.writeNoException();
                  return true;
               case 13: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getReverbPreset();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 14:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Two ints and then a long arrive, in the order sampleRate, channels, handle.
                  // Reading a long where an int was written would shift every later field, so the
                  // types must match the proxy's writes exactly.
                  this.chromaprintStart(data.readInt(), data.readInt(), data.readLong());
                  reply.writeNoException();
                  return true;
               case 15:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.chromaprint_finish(data.readLong());
                  reply.writeNoException();
                  return true;
               case 16: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The fingerprint string follows the header. A null return travels back as a
                  // null string.
                  String result = this.getChromaFingerprint(data.readLong());
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 17:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Only the header is written back, so any output of this call stays on the
                  // service side.
                  this.chromaprintGetRawFingerprint(data.readLong());
                  reply.writeNoException();
                  return true;
               case 18:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.SetSavePath(data.readString());
                  reply.writeNoException();
                  return true;
               case 19:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.saveToDisk();
                  reply.writeNoException();
                  return true;
               case 20:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.stopsaveToDisk();
                  reply.writeNoException();
                  return true;
               case 21: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The saving state goes back as 1 or 0 after the header, the same encoding used
                  // by codes 22 and 23.
                  int result = this.isSavingToDisk() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 22: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.isEqEnabled() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 23: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.isAllAudiosEnabled() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 24:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.UnregisterActivity();
                  reply.writeNoException();
                  return true;
               case 25:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Three strings are read in the order songId, title, artist. The strings are not
                  // checked here; null or empty values reach the subclass as they are.
                  this.UpdateRecentList(data.readString(), data.readString(), data.readString());
                  reply.writeNoException();
                  return true;
               case 26:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Six values of four types are read: int, int, float, double, double, and then
                  // an int for the coupling flag. The proxy writes exactly this sequence, and a
                  // float read as a double would corrupt every field after it.
                  this.setDynamicNormalizerOptions(data.readInt(), data.readInt(), data.readFloat(), data.readDouble(), data.readDouble(), data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 27:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.activateSleepMode(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 28:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setSleepTime(data.readInt());
                  reply.writeNoException();
                  return true;
               case 29:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.enableMixMode(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 30:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.enableAllAudio(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 31:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Nine ints are read, one per band, in the order band0 to band8. Each readInt
                  // consumes the next slot, so the argument list must keep this length and order.
                  this.setEqValues(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                  reply.writeNoException();
                  return true;
               case 32: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The band index goes in and an int comes out. Code 33 has the identical shape,
                  // and only the code number routes the call.
                  int result = this.getBandFrequency(data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 33: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getBandValue(data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 34:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.enableNormalizeMode(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 35:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.enableVolumeFadeEffect(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 36:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setMixTime(data.readInt());
                  reply.writeNoException();
                  return true;
               case 37:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.SetFifoTime(data.readInt());
                  reply.writeNoException();
                  return true;
               case 38: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The int argument is passed in and the int result is written back after the
                  // header.
                  int result = this.GetFifoTime(data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 39: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The long result is written with writeLong and read back by Proxy with
                  // readLong, which keeps all 64 bits.
                  long result = this.initSoundFile(data.readString(), data.readInt());
                  reply.writeNoException();
                  reply.writeLong(result);
                  return true;
               }
               case 40: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  long result = this.initSoundFileForAnalysis(data.readString(), data.readInt());
                  reply.writeNoException();
                  reply.writeLong(result);
                  return true;
               }
               case 41:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Two longs are read, handle first and time second. Because both are longs, a
                  // swapped order would go unnoticed on the wire.
                  this.SeekToTime(data.readLong(), data.readLong());
                  reply.writeNoException();
                  return true;
               case 42: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // A long and then an int are read, and the int result is written back after the
                  // header.
                  int result = this.chromaprintProcess(data.readLong(), data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 43: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The duration goes back as a long, the same width Proxy reads.
                  long result = this.getChromaDuration(data.readLong());
                  reply.writeNoException();
                  reply.writeLong(result);
                  return true;
               }
               case 44:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // One long is read and nothing but the header is written back. Code 45 has the
                  // identical shape.
                  this.cleanupSoundFile(data.readLong());
                  reply.writeNoException();
                  return true;
               case 45:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.freeHandle(data.readLong());
                  reply.writeNoException();
                  return true;
               case 46: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getSongDuration();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 47: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getAudioSessionId();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 48: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getAudioPlayListSize();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 49: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getCurrentPosition();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 50: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurPlayedSongID();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 51: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurSongPath();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 52: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurSongId();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 53: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurrentSongTitle();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 54: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurrentSongArtist();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 55: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurrentSongAlbum();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 56: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getCurrentAlbumID();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 57:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.pause();
                  reply.writeNoException();
                  return true;
               case 58:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.resume();
                  reply.writeNoException();
                  return true;
               case 59:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.stop();
                  reply.writeNoException();
                  return true;
               case 60:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.cleanAll();
                  reply.writeNoException();
                  return true;
               case 61: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The boolean result is flattened to 1 or 0 so that Proxy's readInt can decode
                  // it.
                  int result = this.updatePlaybackData() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 62:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.skipForward();
                  reply.writeNoException();
                  return true;
               case 63:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.skipBack();
                  reply.writeNoException();
                  return true;
               case 64:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.seekTo(data.readLong());
                  reply.writeNoException();
                  return true;
               case 65: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // setRepeat both takes and returns a boolean. The argument arrives as an int
                  // decoded with != 0, and the result goes back as 1 or 0.
                  int result = this.setRepeat(data.readInt() != 0) ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 66: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getRepeat() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 67: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.setShuffle(data.readInt() != 0) ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 68: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getShuffle() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 69:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The flag is decoded with != 0. The call returns only once the subclass method
                  // returns, and the caller waits for that reply.
                  this.LockWait(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 70: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getSteamTitle();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 71: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getOriginalStreamURL();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 72: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getSteamUrl();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 73:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.postBind();
                  reply.writeNoException();
                  return true;
               case 74: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getUrlStream();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 75: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getStationPic();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 76: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.getStreamStationName();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 77: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.GetLastRadioStationName();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 78: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.GetLastPlayedCloudArtistName();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 79: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.GetLastRadioStationUrl();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 80: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.GetLastStreamType();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 81:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // A boolean and then an int arrive. The first readInt is the enabled flag,
                  // decoded with != 0, and the second is the type, taken as is.
                  this.setRecognizer(data.readInt() != 0, data.readInt());
                  reply.writeNoException();
                  return true;
               case 82: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.getRecognizerType();
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 83: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.isRecognizing() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 84: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  String result = this.GetLastRadioStationUrlPic();
                  reply.writeNoException();
                  reply.writeString(result);
                  return true;
               }
               case 85:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Two strings are read in the order title, url, matching the proxy's writes.
                  this.CreateUrlNotification(data.readString(), data.readString());
                  reply.writeNoException();
                  return true;
               case 86:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setPlayListMediaList(data.readString());
                  reply.writeNoException();
                  return true;
               case 87:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setFavouriteList();
                  reply.writeNoException();
                  return true;
               case 88:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // Two boolean flags come before the string, so the reads run int, int, string in
                  // that order.
                  this.setRecentMediaList(data.readInt() != 0, data.readInt() != 0, data.readString());
                  reply.writeNoException();
                  return true;
               case 89:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setAlbumMediaList(data.readString());
                  reply.writeNoException();
                  return true;
               case 90:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setArtistsMediaList(data.readString());
                  reply.writeNoException();
                  return true;
               case 91:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setFolderMediaList(data.readString());
                  reply.writeNoException();
                  return true;
               case 92:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setAllMediaList(data.readString());
                  reply.writeNoException();
                  return true;
               case 93:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.startAudioAnalysis(data.readLong());
                  reply.writeNoException();
                  return true;
               case 94:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.finishAudioAnalysis(data.readLong());
                  reply.writeNoException();
                  return true;
               case 95: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.processAudioAnalysis(data.readLong(), data.readInt());
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 96: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // A null result is sent as a single 0. Otherwise a 1 marker goes before the
                  // object's fields, which the object writes itself through writeToParcel with the
                  // flags value 1. Proxy reads the marker first to choose between null and
                  // SoundAnalyserResults.CREATOR.
                  SoundAnalyserResults results = this.getAudioAnalyserResults(data.readLong());
                  reply.writeNoException();
                  if (results != null) {
                     reply.writeInt(1);
                     results.writeToParcel(reply, 1);
                  } else {
                     reply.writeInt(0);
                  }
                  return true;
               }
               case 97:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.setAnalysisMaxTime(data.readInt());
                  reply.writeNoException();
                  return true;
               case 98: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.setMix() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 99:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  this.unsetMix();
                  reply.writeNoException();
                  return true;
               case 100: {
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  int result = this.isMixable() ? 1 : 0;
                  reply.writeNoException();
                  reply.writeInt(result);
                  return true;
               }
               case 101:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // createTypedArray rebuilds the array element by element with
                  // CloudObject.CREATOR. That creator must read fields in the same order
                  // CloudObject.writeToParcel writes them.
                  this.setCloudList(data.createTypedArray(CloudObject.CREATOR));
                  reply.writeNoException();
                  return true;
               case 102:
                  data.enforceInterface("com.melnotec.service.IPlaybackService");
                  // The id int is passed on as received. Code 102 is the highest code handled by
                  // this switch.
                  this.setSoundCloudId(data.readInt());
                  reply.writeNoException();
                  return true;
               default:
                  // Unknown codes fall back to Binder.onTransact, which returns false for codes it
                  // does not recognize. The caller's transact then reports the call as unhandled.
                  return super.onTransact(code, data, reply, flags);
            }
         }

         // This reply holds only the descriptor string, with no exception header before it. A
         // caller asking which interface the binder implements therefore reads a single string.
         reply.writeString("com.melnotec.service.IPlaybackService");
         return true;
      }

      // Methods that the interface declares without RemoteException pass binder failures on unchecked.
      private static class Proxy implements IPlaybackService {
         /**
          * This fallback is shared by every Proxy instance. When transact returns false and this
          * field is non-null, each method hands it the original arguments rather than the parcel.
          */
         public static IPlaybackService sDefaultImpl;
         /**
          * The binder that every call goes through. asInterface only builds a Proxy after
          * rejecting a null binder, so this is non-null when set from there.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Sends code 85: the token goes first, then title and url. Both parcels come from the
          * shared pool through obtain, and they go back in the finally block on every path,
          * including the early return after delegating and any exception.
          */
         @Override
         public void CreateUrlNotification(String title, String url) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(title);
               data.writeString(url);
               // transact returns false when the far side did not handle the code. Only then, and
               // only when a fallback is set, is the call handed to the default implementation;
               // with no fallback, the method goes on to readException.
               if (!this.mRemote.transact(85, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().CreateUrlNotification(title, url);
                  return;
               }

               // readException reads the header the stub wrote first and rethrows any exception
               // the service side reported. A void method reads nothing after it.
               reply.readException();
            } finally {
               // The reply is recycled before the data. Both calls sit in the finally block, so
               // both parcels are returned to the pool even when transact or readException throws.
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 38: one int goes out and one int comes back. A RemoteException is rethrown as a
          * RuntimeException that keeps the original as its cause, so a caller can still reach it
          * through getCause.
          */
         @Override
         public int GetFifoTime(int type) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            // Every path that reaches the final return assigns result first, either from the
            // fallback or from the reply.
            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(type);
               if (!this.mRemote.transact(38, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetFifoTime(type);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 78, with no arguments after the token. The reply string is returned as read and is
          * null when the service returned null.
          */
         @Override
         public String GetLastPlayedCloudArtistName() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(78, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetLastPlayedCloudArtistName();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 77. It differs from code 78 only in the code number, so swapping the two literals
          * would silently swap the returned values.
          */
         @Override
         public String GetLastRadioStationName() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(77, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetLastRadioStationName();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 79. Nothing is sent beyond the token, and the string read after the header is the
          * result.
          */
         @Override
         public String GetLastRadioStationUrl() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(79, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetLastRadioStationUrl();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 84. It sends only the token and returns the reply string.
          */
         @Override
         public String GetLastRadioStationUrlPic() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(84, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetLastRadioStationUrlPic();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 80. The int is returned exactly as the service wrote it, with no range check here.
          */
         @Override
         public int GetLastStreamType() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(80, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().GetLastStreamType();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 69, with the flag written as 1 or 0. transact is called with flags 0, so the
          * caller's thread blocks until the service method returns and the reply is filled in.
          */
         @Override
         public void LockWait(boolean lock) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(lock ? 1 : 0);
               if (!this.mRemote.transact(69, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().LockWait(lock);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 8. The status int passes through unchanged.
          */
         @Override
         public int MPStatus() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(8, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().MPStatus();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 9. It is a no-argument int query shaped exactly like code 8.
          */
         @Override
         public int MPType() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(9, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().MPType();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 41. The handle is written before the time, matching the stub's two readLong calls.
          */
         @Override
         public void SeekToTime(long handle, long time) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               data.writeLong(time);
               if (!this.mRemote.transact(41, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().SeekToTime(handle, time);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 37. It writes one int and reads back only the header, so the caller gets no
          * confirmation of the value beyond the absence of an exception.
          */
         @Override
         public void SetFifoTime(int time) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(time);
               if (!this.mRemote.transact(37, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().SetFifoTime(time);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 18. The path string is sent as given, including null.
          */
         @Override
         public void SetSavePath(String path) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(path);
               if (!this.mRemote.transact(18, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().SetSavePath(path);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 24. With no arguments and no result, the reply holds only the header that
          * readException checks.
          */
         @Override
         public void UnregisterActivity() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(24, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().UnregisterActivity();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 25. songId, title and artist are written in that order, and the stub reads three
          * strings back by position. That order is the only thing tying each value to its
          * parameter.
          */
         @Override
         public void UpdateRecentList(String songId, String title, String artist) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(songId);
               data.writeString(title);
               data.writeString(artist);
               if (!this.mRemote.transact(25, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().UpdateRecentList(songId, title, artist);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 27. The boolean is sent as 1 or 0.
          */
         @Override
         public void activateSleepMode(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(27, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().activateSleepMode(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         @Override
         public IBinder asBinder() {
            // Returns the wrapped remote binder rather than this object. Calling asInterface on it
            // therefore builds another Proxy around the same binder instead of finding a local
            // stub.
            return this.mRemote;
         }

         /**
          * Code 17. It sends the handle and expects nothing back but the header.
          */
         @Override
         public void chromaprintGetRawFingerprint(long handle) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(17, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().chromaprintGetRawFingerprint(handle);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 42. The handle and length are written as a long and an int, and the int result is
          * read after the header.
          */
         @Override
         public int chromaprintProcess(long handle, int length) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               data.writeInt(length);
               if (!this.mRemote.transact(42, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().chromaprintProcess(handle, length);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 14. The write order sampleRate, channels, handle must match the stub's readInt,
          * readInt, readLong.
          */
         @Override
         public void chromaprintStart(int sampleRate, int channels, long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(sampleRate);
               data.writeInt(channels);
               data.writeLong(handle);
               if (!this.mRemote.transact(14, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().chromaprintStart(sampleRate, channels, handle);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 15. It sends a single long handle and gets no result.
          */
         @Override
         public void chromaprint_finish(long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(15, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().chromaprint_finish(handle);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 60. It sends the token only and reads the header back.
          */
         @Override
         public void cleanAll() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(60, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().cleanAll();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 44. It sends one long handle and gets no result; code 45 has the same wire shape,
          * so only the code number separates the two.
          */
         @Override
         public void cleanupSoundFile(long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(44, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().cleanupSoundFile(handle);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 1, the lowest code in use. It sends only the token.
          */
         @Override
         public void clearAudioPlaylist() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(1, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().clearAudioPlaylist();
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 30. The flag goes out as 1 or 0, and the stub decodes it with != 0.
          */
         @Override
         public void enableAllAudio(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(30, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().enableAllAudio(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 11. Code 10 also carries a single boolean, but the two are dispatched to different
          * methods, so the literal chosen decides which one runs.
          */
         @Override
         public void enableEQ(boolean enabled) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(11, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().enableEQ(enabled);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 29. It sends one boolean as an int and reads back only the header.
          */
         @Override
         public void enableMixMode(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(29, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().enableMixMode(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 34. It sends one boolean, encoded as 1 or 0.
          */
         @Override
         public void enableNormalizeMode(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(34, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().enableNormalizeMode(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 35. It sends one boolean as an int and gets no result.
          */
         @Override
         public void enableVolumeFadeEffect(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(35, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().enableVolumeFadeEffect(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 94. It sends one long handle and reads back only the header.
          */
         @Override
         public void finishAudioAnalysis(long handle) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(94, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().finishAudioAnalysis(handle);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 45. It sends one long handle and gets no result.
          */
         @Override
         public void freeHandle(long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(45, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().freeHandle(handle);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 96. After the header, a marker int decides whether the reply holds an object to
          * rebuild or the result is null.
          */
         @Override
         public SoundAnalyserResults getAudioAnalyserResults(long handle) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            SoundAnalyserResults result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(96, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getAudioAnalyserResults(handle);
                  return result;
               }

               reply.readException();
               // a leading 0 marks a null result
               if (reply.readInt() != 0) {
                  // CREATOR reads the object's fields from the current reply position, directly
                  // after the marker, so the marker must be consumed first.
                  result = SoundAnalyserResults.CREATOR.createFromParcel(reply);
               } else {
                  result = null;
               }
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 48. The size is returned as the raw int from the reply.
          */
         @Override
         public int getAudioPlayListSize() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(48, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getAudioPlayListSize();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 47. It returns the int the service reports, unchanged.
          */
         @Override
         public int getAudioSessionId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(47, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getAudioSessionId();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 32. The band parameter doubles as the result holder: it is written out first, then
          * overwritten by the fallback's return or by the reply int. Sending band 3 and getting
          * 1000 back, for example, leaves band at 1000, which is what the method returns.
          */
         @Override
         public int getBandFrequency(int band) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(band);
               if (!this.mRemote.transact(32, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  band = IPlaybackService.Stub.getDefaultImpl().getBandFrequency(band);
                  return band;
               }

               reply.readException();
               band = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return band;
         }

         /**
          * Code 33. It reuses band as the result holder in the same way as code 32.
          */
         @Override
         public int getBandValue(int band) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(band);
               if (!this.mRemote.transact(33, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  band = IPlaybackService.Stub.getDefaultImpl().getBandValue(band);
                  return band;
               }

               reply.readException();
               band = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return band;
         }

         /**
          * Code 43. The handle goes out as a long and a long comes back through readLong.
          */
         @Override
         public long getChromaDuration(long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            long result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(43, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getChromaDuration(handle);
                  return result;
               }

               reply.readException();
               result = reply.readLong();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 16. The handle is sent, and the string read after the header is returned, null
          * included.
          */
         @Override
         public String getChromaFingerprint(long handle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(16, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getChromaFingerprint(handle);
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 50. It sends no arguments and returns the reply string.
          */
         @Override
         public String getCurPlayedSongID() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(50, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurPlayedSongID();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 52. It is a no-argument string query; code 50 is separate even though the name is
          * similar.
          */
         @Override
         public String getCurSongId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(52, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurSongId();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 51. A binder failure here arrives at the caller as a RuntimeException whose cause
          * is the RemoteException.
          */
         @Override
         public String getCurSongPath() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(51, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurSongPath();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 56. It sends no arguments and returns the reply string.
          */
         @Override
         public String getCurrentAlbumID() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(56, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurrentAlbumID();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 49. It returns the int read after the header.
          */
         @Override
         public int getCurrentPosition() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(49, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurrentPosition();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 55. It is a no-argument string query.
          */
         @Override
         public String getCurrentSongAlbum() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(55, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurrentSongAlbum();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 54. It is a no-argument string query.
          */
         @Override
         public String getCurrentSongArtist() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(54, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurrentSongArtist();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 53. It is a no-argument string query.
          */
         @Override
         public String getCurrentSongTitle() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(53, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getCurrentSongTitle();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 71. It returns the reply string; code 72 has the same shape but is a separate
          * code.
          */
         @Override
         public String getOriginalStreamURL() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(71, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getOriginalStreamURL();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 82. It returns the int as the service wrote it.
          */
         @Override
         public int getRecognizerType() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(82, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getRecognizerType();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 66. result starts as false before transact. A nonzero reply int returns true at
          * once; otherwise control leaves the try and returns the false already stored, so a reply
          * of 0 gives false and 1 gives true.
          */
         @Override
         public boolean getRepeat() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               // This is set before transact so that the path where the reply int is 0 has a value
               // to return without another assignment.
               result = false;
               if (!this.mRemote.transact(66, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getRepeat();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 13. This is the read side of code 12 and returns the raw int.
          */
         @Override
         public int getReverbPreset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(13, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getReverbPreset();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 68. It uses the same preset-false pattern as code 66: a nonzero reply int returns
          * true, and 0 falls through to return false.
          */
         @Override
         public boolean getShuffle() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(68, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getShuffle();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 46. It returns the int read after the header.
          */
         @Override
         public int getSongDuration() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(46, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getSongDuration();
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 75. It sends no arguments and returns the reply string.
          */
         @Override
         public String getStationPic() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(75, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getStationPic();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 70. It sends no arguments and returns the reply string.
          */
         @Override
         public String getSteamTitle() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(70, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getSteamTitle();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 72. It sends no arguments and returns the reply string.
          */
         @Override
         public String getSteamUrl() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(72, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getSteamUrl();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 76. It sends no arguments and returns the reply string.
          */
         @Override
         public String getStreamStationName() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(76, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getStreamStationName();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 74. It sends no arguments and returns the reply string.
          */
         @Override
         public String getUrlStream() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(74, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().getUrlStream();
                  return result;
               }

               reply.readException();
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 39. The path and mode go out and a long comes back. The proxy hands the long to
          * the caller unchanged, and any meaning it has is set by the service.
          */
         @Override
         public long initSoundFile(String path, int mode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            long result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(path);
               data.writeInt(mode);
               if (!this.mRemote.transact(39, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().initSoundFile(path, mode);
                  return result;
               }

               reply.readException();
               result = reply.readLong();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 40. It has the same shape as code 39; a binder failure reaches the caller as a
          * RuntimeException wrapping the RemoteException.
          */
         @Override
         public long initSoundFileForAnalysis(String path, int mode) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            long result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(path);
               data.writeInt(mode);
               if (!this.mRemote.transact(40, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().initSoundFileForAnalysis(path, mode);
                  return result;
               }

               reply.readException();
               result = reply.readLong();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 23. A nonzero reply int returns true; 0 falls through to the false stored before
          * transact.
          */
         @Override
         public boolean isAllAudiosEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(23, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().isAllAudiosEnabled();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 22. It uses the same preset-false decoding as code 23.
          */
         @Override
         public boolean isEqEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(22, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().isEqEnabled();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 100. Unlike the boolean getters that declare RemoteException, this does not preset
          * result; it assigns it directly from readInt() != 0, so a reply int of 0 gives false and
          * any other value gives true.
          */
         @Override
         public boolean isMixable() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(100, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().isMixable();
                  return result;
               }

               reply.readException();
               result = reply.readInt() != 0;
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 83. A nonzero reply int returns true, and 0 yields the preset false.
          */
         @Override
         public boolean isRecognizing() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(83, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().isRecognizing();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 21. A nonzero reply int returns true, and 0 yields the preset false.
          */
         @Override
         public boolean isSavingToDisk() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(21, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().isSavingToDisk();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 57. It sends the token only and reads back only the header.
          */
         @Override
         public void pause() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(57, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().pause();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 2. It sends only the token, and the boolean is decoded from the reply int, with 0
          * giving the preset false.
          */
         @Override
         public boolean playAudioFile() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(2, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().playAudioFile();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 3. The path is written before result is preset, and the boolean comes from the
          * reply int, with any nonzero value meaning true.
          */
         @Override
         public boolean playAudioPath(String path) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(path);
               result = false;
               if (!this.mRemote.transact(3, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().playAudioPath(path);
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 4. It writes three strings and then an int, matching the stub's readString,
          * readString, readString, readInt.
          */
         @Override
         public void playURLStream(String url, String stationName, String stationPic, int streamType) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(url);
               data.writeString(stationName);
               data.writeString(stationPic);
               data.writeInt(streamType);
               if (!this.mRemote.transact(4, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().playURLStream(url, stationName, stationPic, streamType);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 73. It sends the token only, with no arguments and no result.
          */
         @Override
         public void postBind() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(73, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().postBind();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 95. The handle and length go out as a long and an int, and an int comes back; a
          * binder failure is rethrown unchecked with its cause kept.
          */
         @Override
         public int processAudioAnalysis(long handle, int length) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               data.writeInt(length);
               if (!this.mRemote.transact(95, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().processAudioAnalysis(handle, length);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 58. It sends the token only and reads back only the header.
          */
         @Override
         public void resume() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(58, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().resume();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 19. It sends the token only; code 20 is its separate counterpart.
          */
         @Override
         public void saveToDisk() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(19, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().saveToDisk();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 64. The position goes out as a single long; code 41 takes two longs, so the two
          * calls are not interchangeable on the wire.
          */
         @Override
         public void seekTo(long position) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(position);
               if (!this.mRemote.transact(64, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().seekTo(position);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 89. It sends one string and gets no result.
          */
         @Override
         public void setAlbumMediaList(String albumId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(albumId);
               if (!this.mRemote.transact(89, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setAlbumMediaList(albumId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 92. It sends one string and gets no result.
          */
         @Override
         public void setAllMediaList(String songId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(songId);
               if (!this.mRemote.transact(92, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setAllMediaList(songId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 97. It sends one int and reads back only the header.
          */
         @Override
         public void setAnalysisMaxTime(int maxTime) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(maxTime);
               if (!this.mRemote.transact(97, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setAnalysisMaxTime(maxTime);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 90. It sends one string and gets no result.
          */
         @Override
         public void setArtistsMediaList(String artistId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(artistId);
               if (!this.mRemote.transact(90, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setArtistsMediaList(artistId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 101. writeTypedArray with flags 0 writes the array's length and then each element
          * through its Parcelable support. The stub rebuilds the elements with
          * CloudObject.CREATOR.
          */
         @Override
         public void setCloudList(CloudObject[] cloudObjects) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeTypedArray(cloudObjects, 0);
               if (!this.mRemote.transact(101, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setCloudList(cloudObjects);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 7. It sends one string and gets no result.
          */
         @Override
         public void setCurrentPositionID(String id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(id);
               if (!this.mRemote.transact(7, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setCurrentPositionID(id);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 26. The values are written as int, int, float, double, double, int, and that exact
          * sequence of types is what the stub reads. Changing a parameter's type on one side only
          * would misalign every field after it.
          */
         @Override
         public void setDynamicNormalizerOptions(int frameLength, int filterSize, float peakValue, double maxGain, double targetRms, boolean coupling) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(frameLength);
               data.writeInt(filterSize);
               data.writeFloat(peakValue);
               data.writeDouble(maxGain);
               data.writeDouble(targetRms);
               data.writeInt(coupling ? 1 : 0);
               if (!this.mRemote.transact(26, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setDynamicNormalizerOptions(frameLength, filterSize, peakValue, maxGain, targetRms, coupling);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 31. The nine bands are written in order from band0 to band8, and the stub reads
          * nine ints in the same order.
          */
         @Override
         public void setEqValues(int band0, int band1, int band2, int band3, int band4, int band5, int band6, int band7, int band8) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(band0);
               data.writeInt(band1);
               data.writeInt(band2);
               data.writeInt(band3);
               data.writeInt(band4);
               data.writeInt(band5);
               data.writeInt(band6);
               data.writeInt(band7);
               data.writeInt(band8);
               if (!this.mRemote.transact(31, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setEqValues(band0, band1, band2, band3, band4, band5, band6, band7, band8);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 10. It sends one boolean as 1 or 0.
          */
         @Override
         public void setEqualizerState(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               if (!this.mRemote.transact(10, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setEqualizerState(enabled);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 87. It sends the token only, with no arguments and no result.
          */
         @Override
         public void setFavouriteList() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(87, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setFavouriteList();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 91. It sends the folder path string and reads back only the header.
          */
         @Override
         public void setFolderMediaList(String folderPath) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(folderPath);
               if (!this.mRemote.transact(91, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setFolderMediaList(folderPath);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 98. result comes directly from readInt() != 0, and a binder failure is rethrown
          * unchecked with its cause kept.
          */
         @Override
         public boolean setMix() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(98, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().setMix();
                  return result;
               }

               reply.readException();
               result = reply.readInt() != 0;
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Code 36. It sends one int and reads back only the header.
          */
         @Override
         public void setMixTime(int time) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(time);
               if (!this.mRemote.transact(36, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setMixTime(time);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 86. It sends one string and gets no result.
          */
         @Override
         public void setPlayListMediaList(String playlistId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(playlistId);
               if (!this.mRemote.transact(86, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setPlayListMediaList(playlistId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 88. The two flags are written as 1 or 0 before the songId string, in the order the
          * stub reads them.
          */
         @Override
         public void setRecentMediaList(boolean recentlyAdded, boolean recentlyPlayed, String songId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(recentlyAdded ? 1 : 0);
               data.writeInt(recentlyPlayed ? 1 : 0);
               data.writeString(songId);
               if (!this.mRemote.transact(88, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setRecentMediaList(recentlyAdded, recentlyPlayed, songId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 81. The enabled flag is written as 1 or 0 before the type int.
          */
         @Override
         public void setRecognizer(boolean enabled, int type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(enabled ? 1 : 0);
               data.writeInt(type);
               if (!this.mRemote.transact(81, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setRecognizer(enabled, type);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 65. A labeled block separates the fallback path from the reply path: a zero reply
          * returns false inside the try, a nonzero one reaches return true after the finally, and
          * the fallback's answer breaks out to the last return.
          */
         @Override
         public boolean setRepeat(boolean repeat) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            // Leaving the block with break skips the return true below it and returns the
            // fallback's own answer instead.
            delegated: {
               try {
                  data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
                  data.writeInt(repeat ? 1 : 0);
                  if (!this.mRemote.transact(65, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                     result = IPlaybackService.Stub.getDefaultImpl().setRepeat(repeat);
                     break delegated;
                  }

                  reply.readException();
                  // A zero reply returns false straight from inside the try, and the finally block
                  // still recycles both parcels before the method exits.
                  if (reply.readInt() == 0) {
                     return false;
                  }
               } finally {
                  reply.recycle();
                  data.recycle();
               }

               // This is reached only when the reply int was nonzero, after the finally block has
               // run.
               return true;
            }

            return result;
         }

         /**
          * Code 12. It sends the preset int, and code 13 reads it back.
          */
         @Override
         public void setReverbPreset(int preset) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(preset);
               if (!this.mRemote.transact(12, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setReverbPreset(preset);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 67. It uses the same labeled-block pattern as code 65: a zero reply gives false, a
          * nonzero reply gives true, and a fallback's answer is returned after the break.
          */
         @Override
         public boolean setShuffle(boolean shuffle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            delegated: {
               try {
                  data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
                  data.writeInt(shuffle ? 1 : 0);
                  if (!this.mRemote.transact(67, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                     result = IPlaybackService.Stub.getDefaultImpl().setShuffle(shuffle);
                     break delegated;
                  }

                  reply.readException();
                  if (reply.readInt() == 0) {
                     return false;
                  }
               } finally {
                  reply.recycle();
                  data.recycle();
               }

               return true;
            }

            return result;
         }

         /**
          * Code 28. It sends one int and gets no result.
          */
         @Override
         public void setSleepTime(int time) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(time);
               if (!this.mRemote.transact(28, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setSleepTime(time);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 102, the highest code in use. It sends one int.
          */
         @Override
         public void setSoundCloudId(int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeInt(id);
               if (!this.mRemote.transact(102, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().setSoundCloudId(id);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 63. It sends the token only.
          */
         @Override
         public void skipBack() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(63, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().skipBack();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 62. It sends the token only.
          */
         @Override
         public void skipForward() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(62, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().skipForward();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 93. It sends one long handle; a binder failure is rethrown unchecked with its
          * cause kept.
          */
         @Override
         public void startAudioAnalysis(long handle) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeLong(handle);
               if (!this.mRemote.transact(93, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().startAudioAnalysis(handle);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 59. It sends the token only and reads back only the header.
          */
         @Override
         public void stop() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(59, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().stop();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 6. It sends the token only; a binder failure is rethrown as a RuntimeException
          * that keeps the cause.
          */
         @Override
         public void stopURLStream() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(6, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().stopURLStream();
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 20. It sends the token only.
          */
         @Override
         public void stopsaveToDisk() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(20, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().stopsaveToDisk();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 99. It sends the token only and gets no result, unlike code 98, which returns a
          * boolean.
          */
         @Override
         public void unsetMix() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               if (!this.mRemote.transact(99, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().unsetMix();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 5. Title, artist and url are written in that order, and the stub reads three
          * strings back by position.
          */
         @Override
         public void updateCloudStreamData(String title, String artist, String url) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               data.writeString(title);
               data.writeString(artist);
               data.writeString(url);
               if (!this.mRemote.transact(5, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  IPlaybackService.Stub.getDefaultImpl().updateCloudStreamData(title, artist, url);
                  return;
               }

               reply.readException();
            } catch (RemoteException e) {
               throw new RuntimeException(e);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Code 61. result is preset to false; a nonzero reply int returns true, and 0 falls
          * through to return false.
          */
         @Override
         public boolean updatePlaybackData() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.melnotec.service.IPlaybackService");
               result = false;
               if (!this.mRemote.transact(61, data, reply, 0) && IPlaybackService.Stub.getDefaultImpl() != null) {
                  result = IPlaybackService.Stub.getDefaultImpl().updatePlaybackData();
                  return result;
               }

               reply.readException();
               if (reply.readInt() != 0) {
                  result = true;
                  return result;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }
}
