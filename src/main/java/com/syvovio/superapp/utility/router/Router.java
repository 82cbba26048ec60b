package com.syvovio.superapp.utility.router;

import android.app.Activity;
import android.content.Intent;

/**
 * Fluent intent builder: Router.newIntent(activity).to(Target.class).putString(...).launch().
 */
public class Router {

    private final Activity from;
    private final Intent intent = new Intent();
    private Class<?> to;
    private int requestCode = -1;

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity context) {
        return new Router(context);
    }

    public Router to(Class<?> to) {
        this.to = to;
        return this;
    }

    public Router putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    /**
     * The result comes back to onActivityResult of the starting activity.
     */
    public Router requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void launch() {
        intent.setClass(from, to);
        if (requestCode < 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
    }
}
