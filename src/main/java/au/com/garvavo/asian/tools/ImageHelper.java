/*
 * Fetches a picture over HTTP and separately redraws a bitmap with rounded corners. getBitmap
 * makes a GET request and decodes the response body into a Bitmap. It returns null for a null or
 * empty url or when any exception is thrown. createRoundedRectBitmap draws the source through a
 * rounded-rectangle clip, so each corner can have its own radius. The two methods share no state,
 * and a null from getBitmap must be checked before it is passed on, since the second method reads
 * the bitmap's width and height straight away.
 */
package au.com.garvavo.asian.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures and rounds their corners.
 */
public class ImageHelper {

    /** The picture at the url, or null when it is empty or can't be had. */
    public static Bitmap getBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream istream = conn.getInputStream();
            // BitmapFactory.decodeStream yields null when the bytes are not an image, so a null
            // return can also mean the download worked but the content did not decode.
            Bitmap bitmap = BitmapFactory.decodeStream(istream);
            istream.close();
            return bitmap;
        } catch (Exception e) {
            Log.d("Download Bitmap:", e.toString());
            return null;
        }
    }

    /** A copy of the bitmap with the given top-left, top-right, bottom-right and bottom-left radii. */
    public static Bitmap createRoundedRectBitmap(Bitmap bitmap, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // ARGB_8888 gives the output an alpha channel, so the corners cut off by the clip stay
        // transparent rather than black.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The array holds an x,y radius pair per corner, clockwise from top-left, with x equal to
        // y so each corner is a circular arc.
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        Canvas canvas = new Canvas(output);
        // The clip is set before drawing so that only pixels inside the rounded path are copied
        // from the source.
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        return output;
    }
}
