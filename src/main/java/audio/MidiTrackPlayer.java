/*
 * Holds a fixed number of MIDI tracks in memory and plays one at a time through a single MIDP
 * Player. loadTrack reads each resource into its own byte array and wraps it in a
 * ByteArrayInputStream that can be rewound for every new player. Player creation runs on a
 * short-lived worker thread: play records the request in the pending fields, queue starts a Thread
 * on this object, and run calls startPlayer. The busy flag allows only one worker at a time, and
 * enabled turns playing, stopping and volume changes into no-ops when false.
 */
package audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiTrackPlayer implements Runnable {
   /**
    * Slot index to the raw MIDI bytes of that track; null until loadTrack fills the slot.
    */
   private byte[][] tracks = null;
   /**
    * Each stream wraps the matching tracks slot, so startPlayer can reset() it to the first byte
    * before handing it to a new player.
    */
   private ByteArrayInputStream[] streams = null;
   private volatile boolean enabled = true;
   /**
    * Slot of the track the live player was built from, or -1 when nothing is playing; play
    * compares against it to decide whether a new player is needed.
    */
   private volatile int playingIndex = -1;
   private volatile int loopCount = 0;
   /**
    * Volume level kept in 0..100 by setVolume and applied to every player that startPlayer
    * creates.
    */
   private volatile int volume = 50;
   private volatile Player player = null;
   /**
    * Request fields written by queue and read by run on the worker thread.
    */
   private volatile int pendingIndex = -1;
   private volatile int pendingLoops = 0;
   private volatile int pendingAction = 0;
   private volatile long sleepMillis = 0L;
   /**
    * True from queue until run finishes; while set, further queue calls are dropped, not buffered.
    */
   private volatile boolean busy = false;

   public MidiTrackPlayer(int capacity) {
      this.tracks = new byte[capacity][];
      this.streams = new ByteArrayInputStream[capacity];
   }

   public final void run() {
      // Action 1 starts the pending track. Action 2 waits sleepMillis and then restarts the
      // current track with its current loop count.
      switch(this.pendingAction) {
      case 1:
         this.startPlayer(this.pendingIndex, this.pendingLoops);
         break;
      case 2:
         long delay = this.sleepMillis;
         if (delay > 0L) {
            try {
               Thread.sleep(delay);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if (this.enabled && this.playingIndex != -1) {
            this.startPlayer(this.playingIndex, this.loopCount);
         }
      }

      // Cleared last so a new request can only spawn a worker after this one has finished its
      // player work.
      this.busy = false;
   }

   /**
    * Reads the resource at path into slot index, replacing any previous track there. A missing
    * resource gives a null stream, so the first read throws NullPointerException, and an empty one
    * leaves data null so data.length throws. An index outside the slot range throws
    * ArrayIndexOutOfBoundsException after the whole file has been read.
    */
   public final void loadTrack(int index, String path) throws IOException {
      byte[] buffer = new byte[512];
      byte[] data = null;
      InputStream in;

      // Reads in 512-byte chunks and grows data by exactly each chunk. For example, a 1200-byte
      // file reads 512, 512 and 176 bytes, and data grows to 512, 1024 and then 1200 bytes.
      for(int read = (in = this.getClass().getResourceAsStream(path)).read(buffer); read > 0; read = in.read(buffer)) {
         int offset = lengthOf(data);
         int newLength = lengthOf(data) + read;
         // Grow the data array so the chunk just read fits at its end.
         byte[] grown;
         if (newLength <= 0) {
            grown = data;
         } else if (data != null) {
            if (newLength == data.length) {
               grown = data;
            } else {
               grown = new byte[newLength];
               System.arraycopy(data, 0, grown, 0, newLength < data.length ? newLength : data.length);
            }
         } else {
            grown = new byte[newLength];
         }

         data = grown;
         System.arraycopy(buffer, 0, data, offset, read);
      }

      in.close();
      System.gc();
      int length = data.length;
      if (this.tracks == null) {
         throw new NullPointerException();
      } else if (index < this.tracks.length && index >= 0 && 0 < data.length && length > 0) {
         if (data == null) {
            this.tracks[index] = null;
            this.streams[index] = null;
            System.gc();
         } else {
            if (length > data.length) {
               length = data.length;
            }

            // The old slot contents are dropped and collected before the new copy is allocated, so
            // the two copies are not both held for long.
            this.tracks[index] = null;
            this.streams[index] = null;
            System.gc();
            this.tracks[index] = new byte[length];
            System.arraycopy(data, 0, this.tracks[index], 0, length);
            // The stream shares the slot's array, so later reset() calls replay exactly these
            // bytes.
            this.streams[index] = new ByteArrayInputStream(this.tracks[index]);
         }

         System.gc();
      } else {
         throw new ArrayIndexOutOfBoundsException(index);
      }
   }

   private static int lengthOf(byte[] data) {
      return data == null ? 0 : data.length;
   }

   /**
    * Ignores the request when disabled or when loops is 0. If the same track already has a player,
    * the player is reused: a PREFETCHED player gets the new loop count and starts, a STARTED one
    * is stopped, updated and restarted, and any other state is left alone. A different track, or a
    * missing player, is handed to the worker thread. An out-of-range index throws.
    */
   public final void play(int index, int loops) throws MediaException {
      if (this.enabled && loops != 0) {
         if (index >= 0 && index < this.tracks.length) {
            if (index == this.playingIndex) {
               if (this.player == null) {
                  this.queue(1, index, loops);
               } else {
                  int state;
                  // A started player is stopped first so the new loop count applies.
                  if ((state = this.player.getState()) != Player.PREFETCHED) {
                     if (state == Player.STARTED) {
                        this.player.stop();
                        this.player.setLoopCount(loops);
                        this.setVolume(this.volume);
                        this.player.start();
                        this.loopCount = loops;
                     }
                  } else {
                     this.player.setLoopCount(loops);
                     this.setVolume(this.volume);
                     this.player.start();
                     this.loopCount = loops;
                  }
               }
            } else {
               this.queue(1, index, loops);
            }

         } else {
            throw new ArrayIndexOutOfBoundsException();
         }
      }
   }

   /**
    * Runs on the worker thread. It silently skips disabled state, bad indices, a loop count of 0
    * and empty slots. Any existing player is torn down first, so at most one player is held.
    */
   private void startPlayer(int index, int loops) {
      if (this.enabled) {
         if (index >= 0 && index < this.tracks.length && loops != 0 && this.tracks[index] != null) {
            if (this.player != null) {
               try {
                  this.stopPlayer();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            try {
               this.streams[index].reset();
               this.player = Manager.createPlayer(this.streams[index], "audio/midi");
               if (this.player != null) {
                  // The player is prefetched before its VolumeControl is fetched and its loop
                  // count set, and only then started.
                  this.player.prefetch();
                  ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volume);
                  this.player.setLoopCount(loops);
                  this.player.start();
                  this.playingIndex = index;
                  this.loopCount = loops;
               }
            } catch (Exception e) {
               // On failure, the player is closed and the state goes back to "nothing playing" so
               // the next play request builds a new player.
               if (this.player != null) {
                  this.player.close();
                  this.player = null;
               }
               this.playingIndex = -1;
               this.loopCount = 0;
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * Does nothing while disabled or when playingIndex is -1. Otherwise it clears the playing state
    * and then stops, deallocates and closes the player so its resources are released.
    */
   public final void stopPlayer() throws MediaException {
      if (this.playingIndex != -1 && this.enabled) {
         this.playingIndex = -1;
         this.loopCount = 0;
         if (this.player != null) {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
            this.player = null;
         }

      }
   }

   /**
    * Starts at most one worker. A request made while one is running is lost, so play can be called
    * freely from the UI thread.
    */
   private void queue(int action, int index, int loops) {
      if (!this.busy) {
         this.busy = true;
         this.pendingAction = 1;
         this.pendingIndex = index;
         this.pendingLoops = loops;
         new Thread(this).start();
      }
   }

   /**
    * Clamps the level before storing it, so 130 becomes 100 and -5 becomes 0. The level is pushed
    * to the player only in REALIZED, PREFETCHED or STARTED state; otherwise it is kept for the
    * next player startPlayer builds.
    */
   public final void setVolume(int level) {
      if (level < 0) {
         level = 0;
      }

      if (level > 100) {
         level = 100;
      }

      this.volume = level;
      if (this.player != null && this.enabled) {
         int state;
         if ((state = this.player.getState()) == Player.PREFETCHED || state == Player.REALIZED || state == Player.STARTED) {
            ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volume);
         }

      }
   }
}
