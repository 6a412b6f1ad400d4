// Stand-in for the obfuscated Picasso RequestCreator (returned by com.a.a.t's a(...)), handed on to
// com.squareup.picasso.RequestCreator. Pictures show at once (no fade-in).
package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class y {
    private final RequestCreator request;

    y(RequestCreator request) {
        this.request = request.noFade();
    }

    public y a(Transformation transformation) {
        request.transform(transformation);
        return this;
    }

    public y a(p policy, p... more) {
        MemoryPolicy[] rest = new MemoryPolicy[more.length];
        for (int k = 0; k < more.length; k++) {
            rest[k] = more[k].policy;
        }
        request.memoryPolicy(policy.policy, rest);
        return this;
    }

    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
