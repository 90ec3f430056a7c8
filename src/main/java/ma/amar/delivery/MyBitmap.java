package ma.amar.delivery;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyBitmap {

  /**
   * Scales to fit 900x900 (or keeps the size when memory is short), encodes as JPEG at quality 90
   * and writes it under external storage with a millisecond timestamp in the name. Returns the
   * path, or "" (no photo) when the file could not be written.
   */
  String resizeSave(Bitmap imagesource, String tagname) {
    int newWidth = 900;
    int newHeight = 900;
    File newImage = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "_amar_" + tagname + ".jpg");
    Bitmap resizedBitmap = resize(imagesource, newWidth, newHeight);
    if (resizedBitmap == null) resizedBitmap = imagesource;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
    try {
      newImage.createNewFile();
      FileOutputStream fo = new FileOutputStream(newImage);
      try {
        fo.write(bytes.toByteArray());
      } finally {
        fo.close();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return "";
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
    return newImage.getAbsolutePath();
  }

  /**
   * Keeps the aspect ratio and limits the longer side; square images take the height branch. For
   * example, 1800x1200 gives ratio 0.5, so 900x600, and 1200x1600 gives 0.5625, so 675x900.
   * Smaller images keep their size. Returns null when free memory is below the estimate.
   */
  public Bitmap resize(Bitmap bpsource, int maxWidth, int maxHeight) {

    Bitmap bitmapresult = null;
    float ratio = 0.0f;
    int resizeWidth = 0;
    int resizeHeight = 0;
    int orignalWidth = bpsource.getWidth();
    int orignalHeight = bpsource.getHeight();

    if (orignalWidth > orignalHeight) {
      resizeWidth = orignalWidth;
      resizeHeight = orignalHeight;
      if (orignalWidth > maxWidth) {
        ratio = (float) maxWidth / orignalWidth;

        resizeWidth = maxWidth;
        resizeHeight = Math.round((ratio * orignalHeight));

      }
    } else {
      resizeWidth = orignalWidth;
      resizeHeight = orignalHeight;
      if (orignalHeight > maxHeight) {
        ratio = (float) maxHeight / orignalHeight;

        Log.e("tagg", Integer.toString(orignalHeight));
        Log.e("tagg", Integer.toString(maxHeight));
        Log.e("tagg", Float.toString(ratio));

        resizeHeight = maxHeight;
        resizeWidth = Math.round((ratio * orignalWidth));
      }

    }

    // Only scale when there is enough free memory for an ARGB_8888 bitmap
    int bmSize = resizeWidth * resizeHeight * 4;
    Log.e("tagg", "processing");
    if (Runtime.getRuntime().freeMemory() > bmSize) {
      Log.e("tagg", "free memory");
      bitmapresult = Bitmap.createScaledBitmap(bpsource, resizeWidth, resizeHeight, true);
    }
    return bitmapresult;
  }
}
