/*
 * A static front for the game's music over one MidiTrackPlayer with four slots. loadTracks must
 * run before any other call, because player is null until then. The enabled flag decides whether
 * play starts music or stops it, and currentTrack remembers the last requested track so the sound
 * screen can resume it.
 */
package audio;

public final class MusicPlayer {
   private static MidiTrackPlayer player;
   public static boolean enabled = false;
   public static int currentTrack;

   /**
    * A failing load skips the remaining loads, but tracks already loaded stay usable.
    */
   public static void loadTracks() {
      player = new MidiTrackPlayer(4);

      try {
         player.loadTrack(0, "/midi/main.mid");
         player.loadTrack(1, "/midi/zhucheng.mid");
         player.loadTrack(2, "/midi/1.mid");
         player.loadTrack(3, "/midi/2.mid");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void play(int track, boolean repeat) {
      if (enabled) {
         currentTrack = track;

         try {
            // A loop count of -1 makes the MIDP player repeat the track indefinitely.
            player.play(track, -1);
         } catch (Exception e) {
         }
      } else {
         // With music disabled, a play request stops whatever is still playing.
         stop();
      }

   }

   public static void stop() {
      try {
         player.stopPlayer();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void halt() {
      try {
         player.stopPlayer();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void setFullVolume(int level) {
      try {
         player.setVolume(100);
      } catch (Exception e) {
      }

   }
}
