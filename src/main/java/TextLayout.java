/*
 * Measures and draws bitmap-font text whose glyphs are slices of one atlas strip. The constructor
 * copies each glyph's atlas offset and width into per-character arrays, with width -2 for
 * newlines, and records each line's width. wrap marks chosen spaces with width -3 against width
 * limits and remeasures the lines. draw walks the arrays, starts a new line at any negative width,
 * and aligns each line from its stored width. wrap edits the arrays in place and can be called
 * again with new limits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLayout {
   private final Image atlas;
   private final short[] glyphOffsets;
   private final byte[] glyphWidths;
   private final int lineHeight;
   private int lineSpacing;
   /**
    * Glyph index that wrap treats as a break point.
    */
   private final int breakChar;
   private int totalHeight;
   private int maxLineWidth;
   private int lineCount;
   private short[] lineWidths;
   private final int[] charIndices;
   private final byte[] baseWidths;
   private int alignment;

   public TextLayout(Image atlas, int[] charIndices, short[] offsets, byte[] widths, int lineHeight, int breakChar, int lineSpacing) {
      this.atlas = atlas;
      this.charIndices = charIndices;
      this.baseWidths = widths;
      this.breakChar = breakChar;
      // Starts with room for 20 lines and grows by 10 whenever the line index reaches the end,
      // which keeps the final write after the loop in range.
      this.lineWidths = new short[20];
      this.lineSpacing = lineSpacing;
      this.glyphOffsets = new short[charIndices.length];
      this.glyphWidths = new byte[charIndices.length];
      short currentWidth = 0;
      short maxWidth = 0;
      short lineIndex = 0;

      for(int i = 0; i < charIndices.length; ++i) {
         int ch = charIndices[i];
         // Index -1 keeps width 0, so it adds nothing to the line and draw skips it.
         if(ch != -1) {
            if(ch == -2) {
               if(currentWidth > maxWidth) {
                  maxWidth = currentWidth;
               }

               this.lineWidths[lineIndex] = currentWidth;
               currentWidth = 0;
               this.glyphWidths[i] = -2;
               ++lineIndex;
               if(lineIndex >= this.lineWidths.length) {
                  this.lineWidths = this.growArray(this.lineWidths, (byte)10);
               }
            } else {
               this.glyphOffsets[i] = offsets[ch];
               byte w = widths[ch];
               this.glyphWidths[i] = w;
               currentWidth += w;
            }
         }
      }

      this.lineWidths[lineIndex] = currentWidth;
      if(currentWidth > maxWidth) {
         maxWidth = currentWidth;
      }

      this.lineCount = lineIndex + 1;
      // Spacing falls only between lines, so 3 lines of height 10 with spacing 1 give 3 * 11 - 1 =
      // 32.
      this.totalHeight = this.lineCount * (lineHeight + lineSpacing) - lineSpacing;
      this.maxLineWidth = maxWidth;
      this.lineHeight = lineHeight;
   }

   public void draw(int x, int y, Graphics graphics) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipW = graphics.getClipWidth();
      int clipH = graphics.getClipHeight();
      int clipRight = clipX + clipW;
      int startX = x;
      // Values 8 and 1 match Graphics.RIGHT and Graphics.HCENTER; any other value aligns left.
      boolean right = this.alignment == 8;
      boolean center = this.alignment == 1;
      if(center) {
         x = startX - this.lineWidths[0] / 2;
      } else if(right) {
         x = startX - this.lineWidths[0];
      }

      int line = 0;

      for(int i = 0; i < this.glyphOffsets.length; ++i) {
         byte w = this.glyphWidths[i];
         if(w != 0) {
            // negative widths mark line breaks
            if(w < 0) {
               ++line;
               if(center) {
                  x = startX - this.lineWidths[line] / 2;
               } else if(right) {
                  x = startX - this.lineWidths[line];
               } else {
                  x = startX;
               }

               y += this.lineHeight + this.lineSpacing;
            } else if(x < clipRight) {
               // Narrows the clip to one glyph cell and shifts the atlas left by the glyph's
               // offset so only that glyph shows, then restores the caller's clip.
               graphics.clipRect(x, y, w, this.lineHeight);
               int dx = x - this.glyphOffsets[i];
               graphics.drawImage(this.atlas, dx, y, 20);
               x += w;
               graphics.setClip(clipX, clipY, clipW, clipH);
            }
         }
      }

   }

   /**
    * Marks left by an earlier call turn back into real widths first, so every call starts from
    * unwrapped text; explicit newlines always end a line.
    */
   public void wrap(int firstLimit, int nextLimit, int lineSpacing, int alignment) {
      this.alignment = alignment;
      this.lineSpacing = lineSpacing;
      int lineIndex = 0;
      short currentWidth = 0;
      short maxWidth = 0;
      int breakIndex = -1;
      short breakWidth = 0;
      int lineStart = 0;

      for(int i = 0; i < this.glyphWidths.length; ++i) {
         byte width = this.glyphWidths[i];
         if(width == -3) {
            width = this.baseWidths[this.charIndices[i]];
            this.glyphWidths[i] = width;
         } else if(width == -2) {
            this.lineWidths[lineIndex] = currentWidth;
            if(currentWidth > maxWidth) {
               maxWidth = currentWidth;
            }

            lineStart = i + 1;
            ++lineIndex;
            if(lineIndex >= this.lineWidths.length) {
               this.lineWidths = this.growArray(this.lineWidths, (byte)10);
            }

            currentWidth = 0;
            continue;
         }

         // Remembers the latest space and the width before it. A break is taken only if that space
         // lies after the current line's start.
         if(this.charIndices[i] == this.breakChar) {
            breakIndex = i;
            breakWidth = currentWidth;
         }

         currentWidth += width;
         if(currentWidth > firstLimit && breakIndex > lineStart) {
            this.glyphWidths[breakIndex] = -3;
            lineStart = breakIndex + 1;
            this.lineWidths[lineIndex] = breakWidth;
            if(breakWidth > maxWidth) {
               maxWidth = breakWidth;
            }

            currentWidth = (short)(currentWidth - (breakWidth + this.baseWidths[this.breakChar]));
            ++lineIndex;
            if(lineIndex >= this.lineWidths.length) {
               this.lineWidths = this.growArray(this.lineWidths, (byte)10);
            }
         }

         // The first line is measured against firstLimit; once it has ended, every later one uses
         // nextLimit.
         if(lineIndex > 0) {
            firstLimit = nextLimit;
         }
      }

      this.lineWidths[lineIndex] = currentWidth;
      if(currentWidth > maxWidth) {
         maxWidth = currentWidth;
      }

      this.lineCount = lineIndex + 1;
      this.maxLineWidth = maxWidth;
      this.totalHeight = this.lineCount * (this.lineHeight + lineSpacing) - lineSpacing;
   }

   private short[] growArray(short[] source, byte growBy) {
      short[] newArray = new short[source.length + growBy];
      System.arraycopy(source, 0, newArray, 0, source.length);
      return newArray;
   }
}
