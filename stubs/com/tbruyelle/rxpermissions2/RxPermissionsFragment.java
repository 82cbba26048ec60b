/* Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the headless fragment that makes the system
   permission request and receives its answer. */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {

    private final Map<Integer, AsyncSubject<Permission>> pending = new HashMap<>();
    private int nextRequestCode = 1;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    @SuppressWarnings("deprecation")
    Observable<Permission> request(String[] permissions) {
        // Each call gets a new request code and its own AsyncSubject, which emits one Permission
        // for the whole group. The library's fragment instead uses one fixed request code and
        // emits a separate Permission for each name.
        int requestCode = nextRequestCode++;
        AsyncSubject<Permission> result = AsyncSubject.create();
        pending.put(requestCode, result);
        requestPermissions(permissions, requestCode);
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AsyncSubject<Permission> result = pending.remove(requestCode);
        if (result == null) {
            return;
        }
        // An empty answer means the request was interrupted: reported as denied.
        boolean granted = grantResults.length > 0;
        boolean rationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        result.onNext(new Permission(TextUtils.join(", ", permissions), granted, rationale));
        result.onComplete();
    }
}
