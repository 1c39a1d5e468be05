package com.yanzhenjie.permission.d.a;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.e.b_2;
import com.yanzhenjie.permission.g;

public class a_2 implements PermissionActivity.a_2, g {

    private static final com.yanzhenjie.permission.f.a_2 a = new com.yanzhenjie.permission.f.a_2();

    private b_2 b;

    private g.a_2 c;

    public a_2(b_2 context) {
        this.b = context;
    }

    @Override
    public g a(g.a_2 callback) {
        this.c = callback;
        // Returns this so the callback can be set and the request started in one chained call.
        return this;
    }

    @Override
    public void b() {
        PermissionActivity.a(b.a(), this);
    }

    @Override
    public void a() {
        a.a(new Runnable() {
            @Override
            public void run() {
                // c stays null until a(callback) is called, so the runnable must tolerate no
                // callback.
                if (c != null) {
                    c.a();
                }
            }
        }, 100L);
    }
}
