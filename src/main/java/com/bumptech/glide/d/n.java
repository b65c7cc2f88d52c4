package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.h_2;

import java.util.HashSet;

public class n extends android.support.v4.b.l {

    private final com.bumptech.glide.d.a_2 R;

    private final l S = new n.a_2();

    private h_2 Q;

    private final HashSet<n> T = new HashSet<>();

    private n U;

    public n() {
        this(new com.bumptech.glide.d.a_2());
    }

    @SuppressLint("ValidFragment")
    public n(com.bumptech.glide.d.a_2 lifecycle) {
        R = lifecycle;
    }

    private void a(n child) {
        T.add(child);
    }

    private void b(n child) {
        T.remove(child);
    }

    com.bumptech.glide.d.a_2 U() {
        return R;
    }

    public h_2 V() {
        return Q;
    }

    public l W() {
        return S;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // Register with the fragment kept for the host's fragment manager
        U = k.a()
                .a(c().e());
        if (U != this) {
            U.a(this);
        }
    }

    public void a(h_2 manager) {
        Q = manager;
    }

    @Override
    public void j() {
        super.j();
        R.a();
    }

    @Override
    public void m() {
        super.m();
        R.b();
    }

    @Override
    public void o() {
        super.o();
        R.c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (Q != null) {
            Q.a();
        }
    }

    @Override
    public void q() {
        super.q();
        if (U != null) {
            U.b(this);
            U = null;
        }
    }

    private class a_2 implements l {
    }
}
