/*
 * Scans for Bluetooth LE note boards, lists them and connects to one, showing the connected
 * device's name, status and battery in a header panel. onCreate registers a NoteBoardListener with
 * QhNoteDeviceManager and requests the location permission. A grant leads to search(), which may
 * first ask the user to enable Bluetooth, and then to searchDevice(), which runs a name-filtered
 * scan for six seconds. Scan results either auto-connect to the saved address or fill the list,
 * and tapping a row selects and connects that device. The listener's login reply either opens a
 * password prompt or saves the address and shows the device as connected, and a disconnect clears
 * the saved address. FSelected and FAdapter are shared state: the selected device is kept out of
 * the list and moved back when it is deselected or disconnects.
 */
package com.talrara.ble.view;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrara.ble.R;
import com.talrara.ble.core.QhNoteBoardListener;
import com.talrara.ble.core.QhNoteDevice;
import com.talrara.ble.core.QhNoteDeviceManager;
import com.talrara.ble.core.QhOptions;
import com.d.a.PermissionRequest;
import com.d.a.c.PermissionUtils;
import com.githang.statusbar.StatusBarUtils;
import com.melnoto.drawingutils.QhAlertDialogUtils;
import com.melnoto.netutils.QhWebUtils;
import com.melnoto.verifyutils.QhPermissionUtils;
import com.melnoto.verifyutils.QhValidateUtils;

import java.util.ArrayList;
import java.util.List;

//扫描蓝牙设备
public class QhBleDeviceConnectActivity extends AppCompatActivity implements View.OnClickListener, PermissionUtils.PermissionCallbacks {
    private ListView FListView = null;

    /**
     * Holds the discovered devices, minus whichever one is currently in FSelected.
     */
    private QhBleDeviceConnectActivity.MyAdapter FAdapter = null;

    private Toolbar FToolBar = null;

    //控件
    private LinearLayout FPnlResearch = null;
    private TextView FTvsearch = null;

    private QhOptions FOptions = null;
    private TextView FTvDeviceName;
    private TextView FTvDeviceStatus;
    private ImageView FImageInfo;
    private LinearLayout FPnlBattery;
    private TextView FTvBattery;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Device shown in the header panel. While it is set, setSelected and refreshUi keep it out of
     * FAdapter, and they put it back when it is replaced or disconnects.
     */
    private BluetoothDevice FSelected = null;

    /**
     * Overlay shown for the first second of each scan and hidden again when the scan stops.
     */
    private View loadingview;

    /**
     * The three request codes are told apart in onActivityResult and onRequestPermissionsResult,
     * so each must stay distinct.
     */
    private final int REQUEST_COARSE_LOCATION = 100;

    private final int REQUEST_PERMISSION_SETTING = 101;

    private final int REQUEST_CODE_ENABLE = 200;

    /**
     * Kept in a field so onDestroy removes the same instance that onCreate registered.
     */
    private NoteBoardListener noteBoardListener;

    private ImageView FIvBook;

    /**
     * Single exit point used by the back key, the toolbar home button and onBackPressed.
     */
    private void closeSelf() {
        finish();
    }

    /**
     * Reads the stored password and passes it only when it is exactly six characters. For example,
     * "123456" calls connect(address, "123456"), while "" or "12345" calls connect(address). The
     * log masks the value.
     */
    private void connectDevice(String address) {
        QhOptions options = QhOptions.getInstance(this);
        String passValue = (String) options.GetParam("bluetooth_pass", "");
        Log.e("connectDevice", "Options passValue:" + (TextUtils.isEmpty(passValue) ? "" : "******"));
        if (!TextUtils.isEmpty(passValue) && passValue.length() == 6) {
            QhNoteDeviceManager.getInstance(this).connect(address, passValue);
        } else {
            QhNoteDeviceManager.getInstance(this).connect(address);
        }
    }

    private void disconnectDevice(String address) {
        QhNoteDeviceManager.getInstance(this).disconnect(address);
    }

    /**
     * A user-defined name stored in QhOptions under the MAC address takes precedence; otherwise
     * BluetoothDevice.getName() is used, which can be null for devices that have not reported a
     * name.
     */
    private String getDispalyName(BluetoothDevice device) {
        String name = FOptions.GetParam(device.getAddress(), "").toString();
        if (TextUtils.isEmpty(name)) {
            name = device.getName();
        }

        return name;
    }

    /**
     * Coarse location stands in for the Bluetooth permission because Android 6.0 and later return
     * LE scan results only when location permission is granted.
     */
    private boolean hasBluetoothPermission() {
        return QhPermissionUtils.HasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The dialog cannot be cancelled, so the user must either exit or open the app's settings
     * page. Returning from settings comes back as REQUEST_PERMISSION_SETTING, and onActivityResult
     * then asks again, so this repeats until the permission is granted or the user exits.
     */
    private void onDeniedPermission() {
        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage(R.string.ble_location_permission_denied)
                .setCancelable(false)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        QhBleDeviceConnectActivity.this.finish();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", QhBleDeviceConnectActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        QhBleDeviceConnectActivity.this.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                })
                .create()
                .show();
    }

    /**
     * Synchronized, and called from UI-thread runnables. When connecting, it resolves FSelected
     * from the manager if it does not already match the address, shows the header as connected and
     * drops the device from the list. When disconnecting, it resets the header if nothing is
     * selected. If the selected device is the one that dropped, it returns that device to the list
     * and clears FSelected. A disconnect for any other address is only logged, so the header is
     * left as it is.
     */
    private synchronized void refreshUi(String address, boolean isConnect) {
        if (isConnect) {
            if (FSelected == null || !FSelected.getAddress().equals(address)) {
                FSelected = QhNoteDeviceManager.getInstance(this).getDevice(address).getBluetoothDevice();
            }

            FTvDeviceName.setText(String.format("%s(%s)", getDispalyName(FSelected), FSelected.getAddress()));
            FTvDeviceStatus.setText(R.string.connected);
            FImageInfo.setVisibility(View.VISIBLE);
            FPnlBattery.setVisibility(View.VISIBLE);
            FAdapter.Remove(address);
        } else {
            if (FSelected == null) {
                FTvDeviceStatus.setText("");
                FTvDeviceName.setText(R.string.device_unconnected);
                FTvBattery.setText("");
                FImageInfo.setVisibility(View.GONE);
                FPnlBattery.setVisibility(View.GONE);
            } else if (FSelected.getAddress().equals(address)) {
                FAdapter.Add(FSelected);
                FSelected = null;

                FTvDeviceStatus.setText("");
                FTvDeviceName.setText(R.string.device_unconnected);
                FImageInfo.setVisibility(View.GONE);
                FPnlBattery.setVisibility(View.GONE);
            } else {
                Log.e("refreshUi", "FSelected:" + FSelected.getAddress() + "disconnected address:" + address);
            }
        }
        FAdapter.notifyDataSetChanged();
    }

    /**
     * Every path into scanning goes through here: onCreate, the search link, pull-to-refresh and
     * the return from settings. The outcome arrives at permissionGranted, permissionDenied or
     * permissionRationale.
     */
    private void requestBluetoothPermission() {
        PermissionRequest.with(this)
                .rationale(true)
                .permissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                .requestCodes(new int[]{REQUEST_COARSE_LOCATION})
                .callback(this)
                .request();
    }

    /**
     * Does nothing when the device has no Bluetooth adapter. If Bluetooth is off, it asks the user
     * to enable it, and the REQUEST_CODE_ENABLE result calls search again or closes the activity.
     */
    private void search() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE);
            } else {
                //如果android是5.0以上版本就执行蓝牙搜索的方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    searchDevice();
                } else {
                    Toast.makeText(this, "设备的系统版本太低，要使用蓝牙功能，请升级Android5.0以上。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Set by searchDevice and reused by the delayed stop and by the login handler, so it refers to
     * the most recent scan.
     */
    BluetoothLeScanner scanner;

    private void searchDevice() {
        // Hides the panel with the search link once a scan is started.
        FPnlResearch.setVisibility(View.GONE);
        //如果android是5.0以上版本就执行蓝牙搜索的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothManager btManager;
            btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null) {
                loadingview.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingview.setVisibility(View.GONE);
                    }
                }, 1000);
                scanner = btManager.getAdapter().getBluetoothLeScanner();
                // Only advertisers whose name exactly equals this filter string are reported to
                // scanCallback.
                ScanFilter filter = new ScanFilter.Builder()
                        .setDeviceName("HeQiaNote").build();
                List<ScanFilter> filters = new ArrayList<>();
                filters.add(filter);
                ScanSettings settings = new ScanSettings.Builder().build();
                // Results arrive in scanCallback, which auto-connects to the saved address or adds
                // the device to the list.
                scanner.startScan(filters, settings, scanCallback);
                mSwipeLayout.setRefreshing(true);
                // 扫描6秒后停止
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stopScan(scanner);
                        mSwipeLayout.setRefreshing(false);
                        loadingview.setVisibility(View.GONE);
                    }
                }, 6000);
            }
        } else {
            //否则显示该版本太低
            Toast.makeText(this, "该蓝牙功能仅支持Android5.0以上", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns silently without the location permission. If Bluetooth has been switched off in the
     * meantime, it asks to enable it instead of stopping, and that result leads back into
     * search().
     */
    private void stopScan(BluetoothLeScanner scanner) {
        if (!hasBluetoothPermission()) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE);
            } else {
                scanner.stopScan(scanCallback);
            }
        }

    }

    /**
     * Used after a login is refused. The dialog stays open until a valid six-digit code is
     * entered.
     */
    private void verifyBluetooth(final QhNoteDevice device) {
        final View view = getLayoutInflater().inflate(R.layout.editor_password, null);
        final EditText etPass = (EditText) view.findViewById(R.id.et_password);
        QhAlertDialogUtils.createCustomerDialog(QhBleDeviceConnectActivity.this,
                "请输入蓝牙校验密码", view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Keeps the dialog open on OK, so invalid input only shows a toast. Only
                        // ForceCloseDialog closes it.
                        QhAlertDialogUtils.ForbidAutoCloseDialog(dialog);
                        // Accepts exactly six numeric characters. For example, "012345" passes,
                        // while "12345" or "12a456" shows the toast.
                        if (etPass.getText().length() == 6 && QhValidateUtils.isNumeric(etPass.getText().toString())) {
                            QhOptions options = QhOptions.getInstance(QhBleDeviceConnectActivity.this);
                            // Must be stored before connectDevice, because connectDevice reads the
                            // password back from QhOptions.
                            options.SetParam("bluetooth_pass", etPass.getText().toString());
                            char[] passchar = etPass.getText().toString().toCharArray();
                            byte[] password = new byte[6];
                            for (int i = 0; i < 6; i++) {
                                // Each digit character becomes its numeric byte, so "204816" gives
                                // {2,0,4,8,1,6}.
                                password[i] = Byte.parseByte(String.valueOf(passchar[i]));
                            }
                            // Selecting first moves any previous device back to the list and shows
                            // the header as connecting before the connect starts.
                            setSelected(device.getBluetoothDevice());
                            connectDevice(device.getMacAddress());
                            QhAlertDialogUtils.ForceCloseDialog(dialog);
                        } else {
                            Toast.makeText(QhBleDeviceConnectActivity.this, "输入不符合规则，请输入6位数字密码！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).show();
    }

    /**
     * Caches the row's views on the row via setTag, so recycled rows skip findViewById.
     */
    public static class DeviceViewHolder {
        public ImageView IvIcon;
        public TextView TvText;
    }

    /**
     * Entries are unique by MAC address. Callers must call notifyDataSetChanged themselves after
     * Add, Remove or Clear.
     */
    public class MyAdapter extends BaseAdapter {
        private List<BluetoothDevice> FList = new ArrayList<BluetoothDevice>();

        public MyAdapter() {
        }

        /**
         * Ignores a device whose address is already listed, since scans report the same device
         * repeatedly.
         */
        public void Add(BluetoothDevice device) {
            if (!Contains(device)) {
                FList.add(device);
            }
        }

        public void Clear() {
            FList.clear();
        }

        public boolean Contains(BluetoothDevice device) {
            for (BluetoothDevice device1 : FList) {
                if (device1.getAddress().equals(device.getAddress())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Records the match during the loop and removes it afterwards, because removing inside a
         * for-each over the list would throw ConcurrentModificationException. An unknown address
         * is a no-op.
         */
        public void Remove(String address) {
            BluetoothDevice temp = null;

            for (BluetoothDevice device1 : FList) {
                if (device1.getAddress().equals(address)) {
                    temp = device1;
                }
            }

            if (temp != null) {
                FList.remove(temp);
            }
        }

        @Override
        public int getCount() {
            return FList.size();
        }

        @Override
        public Object getItem(int position) {
            return FList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BluetoothDevice device = FList.get(position);
            DeviceViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(QhBleDeviceConnectActivity.this);
                convertView = inflater.inflate(R.layout.item_bluetooth_device, null);
                holder = new DeviceViewHolder();
                holder.TvText = (TextView) convertView.findViewById(R.id.tv_devname);
                holder.IvIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            holder.TvText.setText(String.format("%s(%s)", getDispalyName(device), device.getAddress()));

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                requestBluetoothPermission();
                break;
            case REQUEST_CODE_ENABLE:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        search();
                    } else {
                        Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeSelf();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pnl_info) {//跳转到设备完善页面
            if (FImageInfo.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent(this, QhBleDeviceInfoActivity.class);
                intent.putExtra("device", FSelected);
                this.startActivity(intent);
            }
        } else if (v.getId() == R.id.img_info) {
            Intent intent = new Intent(this, QhBleDeviceInfoActivity.class);
            intent.putExtra("device", FSelected);
            this.startActivity(intent);
        } else if (v.getId() == R.id.tv_search) {
            // Scanning always starts through the permission request, never directly.
            requestBluetoothPermission();
        } else if (v.getId() == R.id.iv_book) {
            String url = "http://vendor.example/note.html";
            QhWebUtils.OpenLink(this, url);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_setting);
        StatusBarUtils.setColor(this, 0xFF2196F3);

        FToolBar = (Toolbar) findViewById(R.id.toolbar);
        FToolBar.setTitle("");
        setSupportActionBar(FToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.device_connect);

        FOptions = QhOptions.getInstance(this);

        FTvDeviceName = (TextView) findViewById(R.id.tv_sel_devname);
        FTvDeviceStatus = (TextView) findViewById(R.id.tv_sel_devstatus);

        FImageInfo = (ImageView) findViewById(R.id.img_info);
        findViewById(R.id.pnl_info).setOnClickListener(this);
        FImageInfo.setOnClickListener(this);
        FPnlBattery = (LinearLayout) findViewById(R.id.pnl_battery_status);
        FTvBattery = (TextView) findViewById(R.id.tv_battery_status);

        FListView = (ListView) findViewById(R.id.devicelist);
        FAdapter = new QhBleDeviceConnectActivity.MyAdapter();
        FListView.setAdapter(FAdapter);
        // Tapping a row moves the device into the header and connects to it.
        FListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View clickView, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) FAdapter.getItem(position);
                if (device != null) {
                    setSelected(device);
                    connectDevice(device.getAddress());
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(Color.argb(255, 54, 188, 213), Color.argb(255, 255, 147, 74),
                Color.argb(255, 54, 188, 213), Color.argb(255, 255, 147, 74));
        mSwipeLayout.setDistanceToTriggerSync(160);
        mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The refresh indicator's end offset comes from the screen width. For example, a width of
        // 1080 gives an end offset of 960.
        int widthpixels = getWindowManager().getDefaultDisplay().getWidth();
        mSwipeLayout.setProgressViewOffset(true, 0, widthpixels - 120);
        // Pull-to-refresh empties the list and goes back through the permission request, which
        // starts a new scan.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FAdapter.Clear();
                FAdapter.notifyDataSetChanged();
                requestBluetoothPermission();

            }

        });
        loadingview = findViewById(R.id.loadingview);
        FPnlResearch = (LinearLayout) this.findViewById(R.id.researchlayout);
        FTvsearch = (TextView) this.findViewById(R.id.tv_search);
        FTvsearch.setOnClickListener(this);

        FIvBook = (ImageView) this.findViewById(R.id.iv_book);
        FIvBook.setOnClickListener(this);

        noteBoardListener = new NoteBoardListener();
        QhNoteDeviceManager.getInstance(this)
                .addListener(noteBoardListener);

        requestBluetoothPermission();
    }

    /**
     * Created on the main thread, so delayed battery requests posted through it run there.
     */
    private Handler FHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QhNoteDeviceManager.getInstance(this).removeListener(noteBoardListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)

    {

//监控物理返回按钮

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)

        {

            closeSelf();

            return true;

        } else {

            return super.onKeyDown(keyCode, event);

        }

    }

    /**
     * 统一管理标题栏返回按钮
     *
     * @param item item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {//其中android.R.id.home就是actionBar的返回键id

            closeSelf();

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_COARSE_LOCATION == requestCode) {
            PermissionRequest.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (QhNoteDeviceManager.getInstance(this).isConnected()) {
            refreshUi(QhNoteDeviceManager.getInstance(this).getDevice().getMacAddress(), true);
            FHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    QhNoteDeviceManager.getInstance(QhBleDeviceConnectActivity.this).getDevice().getBattery();
                }
            }, 1500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void permissionDenied(int requestCode) {
        onDeniedPermission();
    }

    @Override
    public void permissionGranted(int requestCode) {
        search();
    }

    @Override
    public void permissionRationale(int requestCode) {
        Toast.makeText(this, "请开启蓝牙连接需要的位置权限！",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A previously selected device with a different address goes back into the list, and
     * re-selecting the same device does not duplicate it. The info icon and battery stay hidden
     * until a successful login calls refreshUi.
     */
    public void setSelected(BluetoothDevice device) {
        if (FSelected != null && !FSelected.getAddress().equals(device.getAddress())) {
            FAdapter.Add(FSelected);
        }

        FAdapter.Remove(device.getAddress());

        FAdapter.notifyDataSetChanged();

        FSelected = device;
        FTvDeviceName.setText(String.format("%s(%s)", getDispalyName(FSelected), FSelected.getAddress()));
        FTvDeviceStatus.setText(R.string.connectting);
        FTvDeviceStatus.setVisibility(View.VISIBLE);

        FImageInfo.setVisibility(View.GONE);
        FPnlBattery.setVisibility(View.GONE);
    }

    /**
     * The saved address lets the next scan auto-connect. The name keyed by the address is written
     * only when none exists, so an existing name is not overwritten by the advertised one.
     */
    public void setSelectedDeviceAddress(String address, String devicename) { // 保存已经完善信息的地址，这样蓝牙可以自动连接到该地址
        FOptions.SetParam("ble_device_address", address);
        QhOptions options = QhOptions.getInstance(this);
        String name = options.GetParam(address, "").toString();
        if (name.length() == 0) {//user define note name
            options.SetParam(address, devicename);//keep user define name
        }
    }

    /**
     * Work is posted to the UI thread because the adapter and views are only touched there.
     */
    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String savedAddress = getSelectedDeviceAddress();
                    // A result matching the saved address is selected and connected at once. Every
                    // other result is added to the list, and duplicates are dropped by Add.
                    if (!TextUtils.isEmpty(savedAddress) && result.getDevice().getAddress().equals(savedAddress)) {
                        setSelected(result.getDevice());
                        connectDevice(FSelected.getAddress());
                    } else {
                        FAdapter.Add(result.getDevice());
                        FAdapter.notifyDataSetChanged();
                    }
                }
            });

        }

    };

    /**
     * Returns an empty string when no address has been saved.
     */
    public String getSelectedDeviceAddress() {
        return FOptions.GetParam("ble_device_address", "").toString();
    }

    /**
     * Receives device events from QhNoteDeviceManager, and each UI change is posted through
     * runOnUiThread.
     */
    private class NoteBoardListener extends QhNoteBoardListener {
        @Override
        public void OnGetBatteryInfo(final QhNoteDevice device, final int battery, boolean charging) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FTvBattery.setText(battery + "%");

                }
            });
        }

        @Override
        public void OnGetCmdResponse(final QhNoteDevice sender, QhNoteDevice.QhNoteBoardCmd cmd, int result) {
            if (cmd == QhNoteDevice.QhNoteBoardCmd.Login && result == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        disconnectDevice(sender.getMacAddress());
                        verifyBluetooth(sender);
                    }
                });
            } else if (cmd == QhNoteDevice.QhNoteBoardCmd.Login) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopScan(scanner);
                        setSelectedDeviceAddress(sender.getMacAddress(), sender.getBluetoothDevice().getName());
                        refreshUi(sender.getMacAddress(), true);
                    }
                });
                // Battery is requested 1.5 s after login through FHandler, and the answer comes
                // back in OnGetBatteryInfo.
                FHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sender.getBattery();
                    }
                }, 1500);
            }
        }

        @Override
        public void OnGetVersionInfo(QhNoteDevice device, int major, int minor, int release, int buildNo) {

        }

        @Override
        public void OnStateChanged(final QhNoteDevice sender, QhNoteDevice.QhNoteBoardState state) {
            if (state == QhNoteDevice.QhNoteBoardState.STATE_CONNECTING) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FTvDeviceStatus.setText(R.string.connectting);
                    }
                });
            } else if (state == QhNoteDevice.QhNoteBoardState.STATE_CONNECTED) {

            } else if (state == QhNoteDevice.QhNoteBoardState.STATE_DISCONNECTING) {

            } else if (state == QhNoteDevice.QhNoteBoardState.STATE_DISCONNECTED) {
                // Clearing the saved address stops the next scan from auto-connecting to this
                // device. refreshUi then returns it to the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QhOptions options = QhOptions.getInstance(QhBleDeviceConnectActivity.this);
                        options.RemoveParam("ble_device_address");
                        refreshUi(sender.getMacAddress(), false);
                    }
                });
            }
        }
    }
}
