package unnamed;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A music track (J2ME Player) played by MediaPlayer. The stream is read whole when the clip is
 * made, so the caller may close it straight after; name (the asset path) is not needed here.
 */
public final class SoundClip {
   private final MediaPlayer player = new MediaPlayer();

   public SoundClip(FileInputStream stream, String name) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // The loop stops when read returns 0 or -1. The whole stream is held in memory.
      for (int read; (read = stream.read(buffer)) > 0; ) {
         out.write(buffer, 0, read);
      }

      final byte[] data = out.toByteArray();
      this.player.setDataSource(new MediaDataSource() {
         @Override
         public int readAt(long position, byte[] into, int offset, int size) {
            // Reading past the end returns -1, the end-of-stream answer MediaDataSource expects.
            if (position >= data.length) {
               return -1;
            }

            // The copy is clamped to the bytes left. For example, 8192 asked at position 10000 of
            // 12000 copies 2000.
            int count = (int) Math.min(size, data.length - position);
            System.arraycopy(data, (int) position, into, offset, count);
            return count;
         }

         @Override
         public long getSize() {
            return data.length;
         }

         @Override
         public void close() {
         }
      });
      // prepare is synchronous, so the constructor blocks until the track can start.
      this.player.prepare();
   }

   /** -1 loops for ever; any other count plays once. */
   public void setLoopCount(int count) {
      this.player.setLooping(count == -1);
   }

   /** volume 0 to 100 */
   public void setVolume(int volume) {
      // The volume is clamped, then scaled: 150 gives 1.0, -5 gives 0, 50 gives 0.5.
      float level = Math.max(0, Math.min(100, volume)) / 100f;
      this.player.setVolume(level, level);
   }

   public void start() {
      this.player.start();
   }

   /** Pauses at the current position, as J2ME Player.stop does. */
   public void stop() {
      if (this.player.isPlaying()) {
         this.player.pause();
      }
   }

   public boolean isPlaying() {
      return this.player.isPlaying();
   }

   public void close() {
      this.player.release();
   }
}
