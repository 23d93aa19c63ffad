/*
 * Reads a bitmap font from one resource stream (case flag, charset, one width byte per glyph, then
 * the atlas image) and turns strings into glyph-index arrays for TextLayout. Fonts are shared
 * through a static table keyed by path, and each is read lazily on its first layoutText call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class FontCache {
   private static Hashtable cache = new Hashtable();
   private Image atlas;
   private boolean caseSensitive;
   private String charset;
   private int lineHeight;
   private int spaceIndex;
   private byte[] charWidths;
   private short[] charOffsets;
   private String path;

   private FontCache(String path) {
      this.path = path;
   }

   private void load() {
      InputStream stream = null;

      try {
         stream = this.getClass().getResourceAsStream(this.path);
         if(stream == null) {
            return;
         }

         DataInputStream meta = new DataInputStream(stream);
         this.caseSensitive = meta.readBoolean();
         this.charset = meta.readUTF();
         // Index of the space glyph, or -1 if the charset has none.
         this.spaceIndex = this.charset.indexOf(32);
         int charCount = this.charset.length();
         this.charWidths = new byte[charCount];
         this.charOffsets = new short[charCount];
         // Offsets are running width sums, so widths 3, 5, 4 give offsets 0, 3, 8.
         short offset = 0;
         for(int i = 0; i < charCount; ++i) {
            this.charWidths[i] = meta.readByte();
            this.charOffsets[i] = offset;
            offset += this.charWidths[i];
         }

         this.atlas = Image.createImage(stream);
         this.lineHeight = this.atlas.getHeight();
         // The path is cleared only on success. On a missing resource or an IOException the atlas
         // stays null, layoutText returns null, and the load is tried again on the next call.
         this.path = null;
      } catch(IOException ignored) {
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch(IOException ignored) {
            }
         }
      }

   }

   public TextLayout layoutText(String text) {
      if(this.atlas == null) {
         this.load();
         if(this.atlas == null) {
            return null;
         }
      }

      if(!this.caseSensitive) {
         text = text.toLowerCase();
      }

      int textLen = text.length();
      int[] indices = new int[textLen];

      // Newlines become -2 and characters outside the charset become -1, which TextLayout treats
      // as zero width.
      for(int i = textLen - 1; i >= 0; --i) {
         char ch = text.charAt(i);
         if(ch == '\n') {
            indices[i] = -2;
         } else {
            indices[i] = this.charset.indexOf(ch);
         }
      }

      return new TextLayout(this.atlas, indices, this.charOffsets, this.charWidths, this.lineHeight, this.spaceIndex, 1);
   }

   public static FontCache forPath(String path) {
      FontCache font = (FontCache)cache.get(path);
      if(font == null) {
         font = new FontCache(path);
         cache.put(path, font);
      }

      return font;
   }
}
