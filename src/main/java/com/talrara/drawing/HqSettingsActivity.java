package com.talrara.drawing;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.talrara.drawing.fragments.HqSettingsFragment;
import com.talrara.drawing.provider.HqDrawingCenter;
import com.talrara.drawing.utils.HqActivityLauncher;
import com.talrara.hqcommon.HqBackableActivity;

/**
 * Settings screen that hosts HqSettingsFragment and a logout button protected by a confirmation
 * dialog.
 */
public final class HqSettingsActivity extends HqBackableActivity {
    /**
     * Starts the logout flow, then closes this screen.
     */
    final void Logout() {
        HqActivityLauncher.Companion.Logout((Context) this);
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
        this.getFragmentManager().beginTransaction().replace(R.id.frame_settings, (Fragment) new HqSettingsFragment()).commit();
        final View view = this.findViewById(R.id.btn_logout);
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // 0 is View.VISIBLE and 8 is View.GONE, so the button appears only while a user is logged
        // in.
        view.setVisibility(HqDrawingCenter.Companion.getCurrUser() != null ? 0 : 8);
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder((Context) HqSettingsActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage((CharSequence) "确定退出登录吗？");
                builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
                builder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // The dialog is dismissed before Logout because Logout finishes the
                        // activity.
                        dialogInterface.dismiss();
                        HqSettingsActivity.this.Logout();
                    }
                });
                builder.create().show();
            }
        });
    }
}
