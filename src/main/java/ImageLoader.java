/*
 * Loads a resource image, printing the path and exception and returning null on any failure
 * instead of throwing, so callers must check for null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader {
   public static ImageLoader instance;

   public ImageLoader() {
      instance = this;
   }

   public static Image loadImage(String path) {
      Image img = null;

      try {
         img = Image.createImage(path);
      } catch (IOException e) {
         System.out.println(path + " IO Err, " + e);

      } catch (Exception e) {
         System.out.println(path + " load Err, " + e);
      }
	return img;
   }
}
