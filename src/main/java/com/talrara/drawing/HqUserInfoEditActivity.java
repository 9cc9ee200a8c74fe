/*
 * Hosts HqUserInfoEditFragment in the settings panel and passes activity results and a granted
 * camera permission on to it. SetupActivity creates the fragment and keeps it in FFragment so
 * later callbacks reach that same instance.
 */
package com.talrara.drawing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.talrara.drawing.classes.HqConsts;
import com.talrara.drawing.fragments.HqUserInfoEditFragment;
import com.talrara.hqcommon.HqBackableActivity;

public final class HqUserInfoEditActivity extends HqBackableActivity {
    /**
     * Stays null until prepareSettings runs. Callbacks that arrive earlier are handled only by the
     * superclass.
     */
    private Fragment FFragment;

    private final void prepareSettings() {
        final FragmentTransaction beginTransaction = this.getFragmentManager().beginTransaction();
        this.FFragment = new HqUserInfoEditFragment();
        beginTransaction.replace(R.id.panel_settings, this.FFragment);
        beginTransaction.commit();
    }

    @Override
    protected void SetContentView() {
        this.setContentView(R.layout.activity_userinfo_modify);
    }

    @Override
    protected void SetupActivity() {
        super.SetupActivity();
        this.SetupActionbar(R.id.toolbar);
        this.prepareSettings();
    }

    /**
     * Forwards the result to the fragment first, then to the superclass.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (this.FFragment != null) {
            this.FFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first entry is checked. A granted camera permission is passed to the fragment
        // as a result with RESULT_OK, a null intent and the permission request code.
        if (requestCode == HqConsts.Companion.getREQUEST_PERMISSION_CAMERA() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.FFragment != null) {
            this.FFragment.onActivityResult(requestCode, RESULT_OK, null);
        }
        // The superclass is called for every request code, whether or not the fragment was
        // notified.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
