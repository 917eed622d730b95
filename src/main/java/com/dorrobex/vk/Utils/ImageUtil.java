/*
 * Shrinks bitmaps and fetches images over the network. getimage and comp pick a decode sample size
 * from a fixed 480 by 800 bound, then pass the decoded bitmap to compressImage, which lowers JPEG
 * quality until the encoded bytes reach about 100 KB. The per-instance picType (0 for PNG,
 * anything else for JPEG) sets the format of the first encode in compressImage and of the
 * half-quality encode in comp. Set it with setPicType or getPicTypeByUrl on the same instance
 * before compressing, since getIntance returns a new object on every call. The two static helpers
 * download a URL and return null on an IOException.
 */
package com.dorrobex.vk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {
    /**
     * Defaults to 0, so an instance nobody has configured encodes PNG first.
     */
    private int picType;

    public static ImageUtil getIntance() {
        return new ImageUtil();
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    /**
     * First encodes in the picType format at quality 100. While the result is over 100 KB, it
     * re-encodes as JPEG, lowering quality by 10 each pass (100, 90, 80 ... 0); the quality 0
     * result stands even when it is still over 100 KB.
     */
    public Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = picType == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        image.compress(format, 100, baos);
        // The size test uses whole kilobytes from integer division: 102400 bytes gives 100 and
        // stops the loop, while 103424 bytes gives 101 and compresses again. After the pass at
        // quality 0, options becomes -10 and the loop ends.
        int options = 100;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null, so no pixels are allocated for the full-size image.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        // If the file cannot be decoded, both sizes come back as -1. That matches neither branch
        // below, so be stays 1, and the second decode returns null.
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Only landscape (w > h) or portrait (w < h) images are scaled. A square 1000 by 1000
        // image keeps be at 1. A 3000 by 2000 image gives be = (int) (3000 / 480) = 6.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A missing or undecodable file gives null.
        if (bitmap == null)
            return null;
        // 压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }




    /**
     * Starts from an in-memory bitmap. It encodes it as JPEG at quality 100, and if that exceeds
     * 1024 KB it re-encodes once at quality 50 in the picType format. It then decodes those bytes
     * using the same 480 by 800 sample rule as getimage before the quality loop in compressImage.
     */
    public Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩
            baos.reset();// 重置baos即清空baos
            Bitmap.CompressFormat format = picType == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            image.compress(format, 50, baos);

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true
        newOpts.inJustDecodeBounds = true;
        // This bounds-only read consumes isBm, so a fresh stream over the same bytes is built
        // before the full decode.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Sets picType to 0 if the last path segment contains ".png", or to 1 if it contains ".jpg" or
     * ".jpeg". A match anywhere in the name counts, so "photo.jpg?w=2" gives 1. A name with none
     * of these, a null path or an empty path leaves picType unchanged.
     */
    public void getPicTypeByUrl(String path) {
        if (path == null)
            return;
        if (path.equals(""))
            return;

        // split drops trailing empty strings, so "a/b/" yields "b" as the last segment.
        String[] strArr = path.split("/");
        String fileName = "";
        if (strArr.length > 0) {
            fileName = strArr[strArr.length - 1];
        } else {
            fileName = strArr[0];
        }

        // ".png" is tested first, so "x.png.jpg" yields 0.
        if (fileName.toLowerCase().contains(".png")) {
            picType = 0;
        } else if (fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg")) {
            picType = 1;
        }

    }

    /**
     * Blocking network read, so call it from a worker thread. On Android's main thread it throws
     * NetworkOnMainThreadException, a runtime exception this catch does not handle. Returns null
     * on an IOException or when the data is not a decodable image.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static Drawable getDrawable(String url) {
        Drawable d=null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();

            // "background.jpg" is only the source name handed to createFromStream; no such file is
            // read.
            d = Drawable.createFromStream(in, "background.jpg");
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }
}
