package com.ixtavio.cmn.an.io.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtavio.cmn.an.logan.LogTool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the library's art from the app's assets.
 */
public final class AssetsTool {
    private static final String TAG = "AssetsTool";

    private AssetsTool() {
    }

    /** The image asset of that name as a drawable, or null when it is missing or unreadable. */
    public static Drawable getDrawable(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            LogTool.warn(TAG, "no asset " + name, e);
            return null;
        }
    }
}
