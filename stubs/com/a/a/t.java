// Stand-in for the obfuscated Picasso entry point com.a.a.t (Picasso.with / load), handed on to
// com.squareup.picasso:picasso 2.5.2. One loader per application Context.
package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;

public class t {
    private static t instance;
    private final Context context;
    private final Picasso picasso;

    private t(Context context) {
        this.context = context;
        this.picasso = new Picasso.Builder(context).build();
    }

    public static t a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new t(app);
        }
        return instance;
    }

    public y a(int resId) {
        return new y(picasso.load(resId));
    }

    public y a(File file) {
        return new y(picasso.load(file));
    }
}
