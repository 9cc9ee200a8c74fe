/*
 * Settings screen that places HqSettingsFragment in its frame and shows a logout button only while
 * HqDrawingCenter has a current user. Tapping the button opens a confirmation dialog. Confirming
 * dismisses it, logs out through HqActivityLauncher and finishes this activity.
 */
package com.talrara.drawing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.talrara.drawing.fragments.HqSettingsFragment;
import com.talrara.drawing.provider.HqDrawingCenter;
import com.talrara.drawing.utils.HqActivityLauncher;
import com.talrara.hqcommon.HqBackableActivity;

public final class HqSettingsActivity extends HqBackableActivity {
    /**
     * Finishes after the launcher's logout call, so this settings screen is closed afterwards.
     */
    final void Logout() {
        HqActivityLauncher.Companion.Logout(this);
        this.finish();
    }

    @Override
    protected void SetContentView() {
        this.setContentView(R.layout.activity_settings);
    }

    @Override
    protected void SetupActivity() {
        super.SetupActivity();
        this.SetupActionbar(R.id.toolbar);
        // Replace removes any fragment already in the frame before adding the new one.
        this.getFragmentManager().beginTransaction().replace(R.id.frame_settings, new HqSettingsFragment()).commit();
        final View view = this.findViewById(R.id.btn_logout);
        // The button appears only while a user is logged in.
        view.setVisibility(HqDrawingCenter.Companion.getCurrUser() != null ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(HqSettingsActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage("确定退出登录吗？");
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // The dialog is dismissed before Logout finishes the activity.
                        dialogInterface.dismiss();
                        HqSettingsActivity.this.Logout();
                    }
                });
                builder.create().show();
            }
        });
    }
}
