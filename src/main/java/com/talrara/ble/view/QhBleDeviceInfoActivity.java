/*
 * Shows one Bluetooth note device, passed in the launching intent under "device", and lets the
 * user rename it, change its password or forget it. The display name is a custom name saved in
 * QhOptions under the device address, or the Bluetooth name when none is saved. onCreate registers
 * a NoteBoardListener with QhNoteDeviceManager and asks for version info 1.5 s later. The version
 * callback then schedules the serial-number request another 1.5 s later, so the two queries run
 * one after the other. A password change keeps the new value in newPass until the SetPass response
 * reports success, and onDestroy unregisters the listener.
 */
package com.talrara.ble.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrara.ble.R;
import com.talrara.ble.core.QhNoteBoardListener;
import com.talrara.ble.core.QhNoteDevice;
import com.talrara.ble.core.QhNoteDeviceManager;
import com.talrara.ble.core.QhOptions;
import com.githang.statusbar.StatusBarUtils;
import com.melnoto.drawingutils.QhAlertDialogUtils;

public class QhBleDeviceInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set from the "device" intent extra; its address keys the saved custom name and is the target
     * of resetPass and disconnect.
     */
    private BluetoothDevice currDevice = null;
    private TextView tvDeviceName = null;
    private LinearLayout pnlRename = null;
    private LinearLayout pnlForgetDevice = null;
    private LinearLayout pnlSetPass = null;
    private Toolbar toolbar = null;
    private TextView tvTitle = null;
    /**
     * Key-value settings store shared by the rename, display-name and forget-device paths.
     */
    private QhOptions FOptions = null;
    boolean FIsFirstTime = true;
    private Handler handler = new Handler();
    /**
     * Delays each device query by 1500 ms, both from onCreate and from the version callback.
     */
    private Handler FHandler = new Handler();
    private TextView tvVersion;
    private TextView tvSerialNumber;
    /**
     * Kept in a field so onDestroy removes the same instance that onCreate added.
     */
    private NoteBoardListener noteBoardListener;

    /**
     * The editor is filled with the name now shown, and the value is saved under the device
     * address. If the user confirms an empty field, the empty value is stored and both labels go
     * blank, but getDispalyName then falls back to the Bluetooth name.
     */
    private void RenameDevice() {
        final View editor = LayoutInflater.from(this).inflate(R.layout.commoneditor, null);

        TextView tvEditLabel = (TextView)editor.findViewById(R.id.editlabel);
        tvEditLabel.setText(R.string.rename_device);

        final EditText editvalue = (EditText) editor.findViewById(R.id.editvalue);
        editvalue.setText(tvDeviceName.getText().toString());

        new AlertDialog.Builder(QhBleDeviceInfoActivity.this).setTitle("").setView(editor)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sVal = editvalue.getText().toString();

                        FOptions.SetParam(currDevice.getAddress(), sVal);
                        tvDeviceName.setText(sVal);
                        tvTitle.setText(sVal);
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeSelf();
    }

    /**
     * Handles SetPass command responses, version info and serial number, and posts each view
     * change through runOnUiThread.
     */
    private class NoteBoardListener extends QhNoteBoardListener {
        @Override
        public void OnGetCmdResponse(QhNoteDevice device, QhNoteDevice.QhNoteBoardCmd cmd, int result) {
            // A result of 0 counts as failure and any other value as success. Only success
            // persists newPass, and the password dialog later reads it back as the old password.
            if (cmd == QhNoteDevice.QhNoteBoardCmd.SetPass) {
                if (result == 0) {//修改密码失败
                    QhBleDeviceInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(QhBleDeviceInfoActivity.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {//修改密码成功
                    QhBleDeviceInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(QhBleDeviceInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                            //保存蓝牙密码
                            QhOptions.getInstance(QhBleDeviceInfoActivity.this).SetParam("bluetooth_pass", newPass);
                        }
                    });
                }
            }
        }

        @Override
        public void OnGetVersionInfo(QhNoteDevice device, final int firmver, final int softver, final int year, final int week) {
            QhBleDeviceInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvVersion.setText(String.format("%s.%s.%s.%s", firmver, softver, year, week));
                }
            });
            // The serial request is sent only after a version reply arrives, 1.5 s later, not
            // together with the version request.
            FHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Queries the manager's current device, not the device passed to this
                    // callback.
                    QhNoteDeviceManager.getInstance(QhBleDeviceInfoActivity.this).getDevice().getSerialNumber();
                }
            }, 1500);
        }

        @Override
        public void OnGetSerialNumber(QhNoteDevice device, final String serial) {
            QhBleDeviceInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvSerialNumber.setText(serial);
                }
            });
        }
    }
    private void closeSelf() {
        finish();
    }

    /**
     * Returns "" when there is no device. Otherwise it returns the name saved under the address,
     * or the Bluetooth name when the saved value is empty.
     */
    private String getDispalyName() {
        String sRet = "";

        if (currDevice != null) {
            sRet = FOptions.GetParam(currDevice.getAddress(), "").toString();
            if (TextUtils.isEmpty(sRet)) {
                sRet = currDevice.getName();
            }
        }

        return sRet;
    }
    @Override
    public void onClick(View v) {
        // Each panel is told apart by its view id. All three were registered with this listener in
        // onCreate.
        if (v.getId() == pnlSetPass.getId()) {
            View view = getLayoutInflater().inflate(R.layout.editor_set_pass,null);
            final EditText etOldPass = (EditText) view.findViewById(R.id.et_old_pass);
            final EditText etPass = (EditText) view.findViewById(R.id.et_pass);
            final EditText etPass2 = (EditText) view.findViewById(R.id.et_pass2);

            QhAlertDialogUtils.createCustomerDialog(this, "修改密码", view, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keeps the dialog open after any failed check so the user can correct the
                    // input. Only the success branch closes it with ForceCloseDialog.
                    QhAlertDialogUtils.ForbidAutoCloseDialog(dialog);

                    // The stored password is read under the same key the SetPass success callback
                    // writes.
                    String oldPass = (String) QhOptions.getInstance(QhBleDeviceInfoActivity.this).GetParam("bluetooth_pass", "");
                    if (oldPass == "") oldPass = "000000";
                    if (etOldPass.getText().toString().equals(oldPass)) {
                        // The new password must be exactly 6 characters, and the confirmation
                        // field must match it.
                        if (etPass.length() != 6 ) {
                            Toast.makeText(QhBleDeviceInfoActivity.this,"新密码输入格式错误！",Toast.LENGTH_SHORT).show();
                        }
                        else if (!etPass2.getText().toString().equals(etPass.getText().toString())) {
                            Toast.makeText(QhBleDeviceInfoActivity.this,"两次密码输入不一致！",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // resetPass only sends the request, so the dialog closes before the
                            // device answers. newPass is kept for OnGetCmdResponse to save on
                            // success.
                            newPass = etPass.getText().toString();
                            QhNoteDeviceManager.getInstance(QhBleDeviceInfoActivity.this).resetPass(currDevice.getAddress(),etOldPass.getText().toString(),etPass.getText().toString());
                            QhAlertDialogUtils.ForceCloseDialog(dialog);
                        }
                    }
                    else {
                        Toast.makeText(QhBleDeviceInfoActivity.this,"原始密码输入错误！",Toast.LENGTH_SHORT).show();
                    }
                }
            }).show();
        }
        else if (v.getId() == pnlForgetDevice.getId()) {
            // Clears the saved device address, disconnects and closes the screen. The custom name
            // saved under the device address is left in place.
            FOptions.RemoveParam("ble_device_address");
            QhNoteDeviceManager.getInstance(this).disconnect(currDevice.getAddress());
            finish();
        }
        else if (v.getId() == pnlRename.getId()) {
            RenameDevice();
        }
    }
    private String newPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_info);

        StatusBarUtils.setColor(this,0xff2196f3);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvVersion = (TextView)findViewById(R.id.tv_version);tvSerialNumber = (TextView)findViewById(R.id.tv_serialno);
        FOptions = QhOptions.getInstance(this);

        tvDeviceName = (TextView)findViewById(R.id.tv_sel_devname);
        pnlRename = (LinearLayout)findViewById(R.id.pnl_rename);
        pnlRename.setOnClickListener(this);

        pnlSetPass = (LinearLayout)findViewById(R.id.pnl_set_pass);
        pnlSetPass.setOnClickListener(this);

        pnlForgetDevice = (LinearLayout)findViewById(R.id.pnl_forget_device);
        pnlForgetDevice.setOnClickListener(this);

        // When the extra is missing, a toast is shown and finish is called.
        currDevice = getIntent().getParcelableExtra("device");
        if (currDevice == null) {
            Toast.makeText(this,R.string.get_device_failed,Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            tvDeviceName.setText(getDispalyName());
        }
        // Registered before the delayed version request is posted, so the reply reaches this
        // listener.
        noteBoardListener = new NoteBoardListener();
        QhNoteDeviceManager.getInstance(this).addListener(noteBoardListener);
        FHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QhNoteDeviceManager.getInstance(QhBleDeviceInfoActivity.this).getDevice().getVersionInfo();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops manager callbacks from reaching this destroyed activity's views.
        QhNoteDeviceManager.getInstance(this).removeListener(noteBoardListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event closes the screen here. Repeated key events fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            closeSelf();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int nID = item.getItemId();

        // The toolbar up arrow enabled in onCreate closes the screen the same way as back.
        if (nID == android.R.id.home) {
            closeSelf();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is refreshed from getDispalyName on resume.
        if (FIsFirstTime) {
            tvTitle.setText(getDispalyName());
        }
    }
}
