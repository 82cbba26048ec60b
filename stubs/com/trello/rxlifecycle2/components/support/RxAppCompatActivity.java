/* Stand-in for RxLifecycle (com.trello.rxlifecycle2) on androidx: an AppCompatActivity whose streams can be
   ended by its lifecycle. */
package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle2.LifecycleTransformer;

public class RxAppCompatActivity extends AppCompatActivity {

    private final LifecycleBinding lifecycleBinding = new LifecycleBinding(this);

    /**
     * This activity has no lifecycle() or bindUntilEvent, unlike the library's.
     */
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycleBinding.bindToLifecycle();
    }
}
