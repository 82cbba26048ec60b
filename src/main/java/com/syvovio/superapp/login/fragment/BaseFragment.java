/*
 * Base fragment whose back, arguments-change and loading hooks do nothing, so subclasses override
 * only the hooks they need.
 */
package com.syvovio.superapp.login.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public void onBackPressed(){
        //空实现
    }

    public void onArgumentsChange() {
        //空实现
    }

    public void showLoading() {
        //空实现
    }

    public void closeLoading() {
        //空实现
    }
}
