// Stand-in for Picasso's MemoryPolicy (obfuscated com.a.a.p); handed on to
// com.squareup.picasso.MemoryPolicy.
package com.a.a;

import com.squareup.picasso.MemoryPolicy;

public enum p {
    NO_CACHE(MemoryPolicy.NO_CACHE),
    NO_STORE(MemoryPolicy.NO_STORE);

    final MemoryPolicy policy;

    p(MemoryPolicy policy) {
        this.policy = policy;
    }
}
