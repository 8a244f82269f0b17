// Part of the AndPermission stand-in (see b_2): an invisible fragment that asks the system for
// permissions on behalf of its activity and hears the answer, so the activity itself needs no
// onRequestPermissionsResult. It removes itself once the answer is in.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public final class PermissionFragment extends Fragment {

    private static final String TAG = "com.yanzhenjie.permission.PermissionFragment";
    private static final int REQUEST_CODE = 1;

    private Runnable onResult;

    static void request(Activity activity, String[] permissions, Runnable onResult) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.onResult = onResult;
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // The fragment must be attached before it can ask.
        fragmentManager.executePendingTransactions();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // After the activity was re-created the callback is gone; the new onStart asks again.
        if (onResult != null)
            onResult.run();
    }
}
