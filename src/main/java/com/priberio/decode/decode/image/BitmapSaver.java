/*
 * Turns a raw one-byte-per-pixel frame into a greyscale JPEG on disk. ZXing's luminance source
 * renders a reduced-size thumbnail, which is wrapped in an ARGB bitmap and written through a file
 * stream at full quality.
 */
package com.priberio.decode.decode.image;

import android.graphics.Bitmap;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.priberio.decode.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 保存bitmap为jpg文件
     */
    public static void saveAsJpeg(byte[] imgBytes, int width, int height, String path,
                                  String name) {


        // The crop spans the whole frame, so imgBytes must hold at least width*height bytes; the
        // final true mirrors each row horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                imgBytes, width, height,
                0, 0, width, height,
                true);
        int[] piexls = source.renderThumbnail();
        // The rows in the thumbnail array are packed with no padding, so the thumbnail width
        // serves as both the stride and the bitmap width.
        Bitmap tmpBitmap = Bitmap.createBitmap(
                piexls, 0, source.getThumbnailWidth(),
                source.getThumbnailWidth(), source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);

        // Any failure while creating the file, opening the stream or writing is only printed, so
        // callers get no sign that nothing was saved.
        try {
            File file = FileUtil.createFile(path, name + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            //将要保存图片的压缩方式和格式
            tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
