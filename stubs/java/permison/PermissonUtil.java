// Stand-in for the permison library: grants at once when held, else asks the system through a headless fragment and reports the answer.
package permison;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import permison.listener.PermissionListener;

/**
 * Needs a FragmentActivity, since the activity is cast to one; the headless fragment removes
 * itself after the answer, and an empty grant list reports requestPermissionFail.
 */
public class PermissonUtil {
    public static void checkPermission(Activity activity, PermissionListener listener, String... permissions) {
        boolean all = true;
        for (String p : permissions)
            all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        if (all) {
            if (listener != null) listener.havePermission();
            return;
        }
        RequestFragment f = new RequestFragment();
        f.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(f, "permison.request").commitNowAllowingStateLoss();
        f.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            if (listener != null) {
                if (all) listener.havePermission();
                else listener.requestPermissionFail();
            }
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
