/*
 * Drives a sign-in screen where the user enters a phone number, requests an SMS code and then logs
 * in or registers, with QQ, Weibo and WeChat sign-in as alternatives. SetupActivity wires the
 * views and the social SDK. Tapping the get-code view asks HqDrawingCenter for an AccountStatus,
 * which is kept both in memory and in HqDrawingOptions, and starts a 60-second countdown driven by
 * executeTimerTask. The OK view then routes on that status to registration or login, and
 * successful paths set RESULT_OK and close the screen, either directly or after a follow-up
 * activity returns. OAuth results arrive through the SocialBus subscription in onOauthResult and
 * are passed on to HqDrawingCenter.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.talrara.drawing.classes.AccountStatus
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.drawing.utils.HqSocialSDKUtils
import com.talrara.hqcommon.HqBaseActivity
import com.squareup.otto.Subscribe
import com.elbbbird.android.socialsdk.b.SocialBus
import com.elbbbird.android.socialsdk.b.OauthEvent
import com.elbbbird.android.socialsdk.SocialSDK
import com.melnoto.runtime.util.QhTimerTaskMgr
import com.melnoto.verifyutils.QhValidateUtils

/**
 * Acts as its own click listener for the controls wired in InitControls and as the tick listener
 * of FTimertask.
 */
class HqLoginByPhoneActivity : HqBaseActivity(), View.OnClickListener, QhTimerTaskMgr.IQhTimerTaskListener {
    private lateinit var FTvLoginByPass: TextView
    private lateinit var FPnlOtherLogin: LinearLayout

    lateinit var FEtPhone: EditText
    private lateinit var FEtCode: EditText
    private lateinit var FTvGetCode: TextView

    private lateinit var FPnlOk: LinearLayout
    private lateinit var FIvOk: ImageView

    /**
     * Seconds left in the resend countdown; 0 means no countdown is running.
     */
    var FWaitingSeconds = 0

    /**
     * Request codes checked in onActivityResult: the password-login screen and the profile-setup
     * screen opened after registration.
     */
    private val FCODE_LOGIN_BY_PASS = 1000
    val FCODE_SET_USER_INFO = 1001

    /**
     * In-memory copy of the last status; read and written only through the accountStatus property
     * so the persisted copy stays in step with it.
     */
    private var FAccountStatus : AccountStatus? = null

    /**
     * Created in InitControls and stopped in onDestroy, so SetupActivity must have run before the
     * activity is destroyed.
     */
    lateinit var FTimertask : QhTimerTaskMgr

    /**
     * True only when the phone passes validation, the code is exactly four characters and
     * accountStatus yields a status, which also requires the stored status to belong to the
     * current phone text; e.g. a valid number with code "123" gives false.
     */
    private fun CanRegisterOrLogin() : Boolean{
        if(QhValidateUtils.isMobilePhone(FEtPhone.text.toString())){
            if(FEtCode.length() == 4){
                if(null != accountStatus){
                    return true
                }
            }
        }
        return false
    }

    private fun GetSMSCode(){
        if(QhValidateUtils.isMobilePhone(FEtPhone.text.toString())){
            // The reply stores the status through the accountStatus setter, which records whatever
            // phone text the field holds when the reply arrives, then starts the countdown on the
            // UI thread.
            HqDrawingCenter.getInstance()!!.RegistOrLoginByPhone(FEtPhone.getText().toString(),
                    ret = { status, err ->
                        if(status != null){
                            accountStatus = status
                            runOnUiThread({
                                // A status user value of 2 shows a toast and starts no countdown;
                                // any other value starts the 60-second wait.
                                if (accountStatus!!.user == 2){
                                    Toast.makeText(this, "该手机号已被禁用！", Toast.LENGTH_SHORT).show()
                                }else{
                                    FWaitingSeconds = 60
                                    // Disabling before the first tick keeps the view from being
                                    // tapped again while the countdown runs.
                                    setGetCodeEnabled(false)
                                    FTimertask.start();
                                }
                            })
                        }else{
                            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
                        }
                    })
        }else{
            Toast.makeText(this, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
        }
    }
    private fun HideKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏
        imm.hideSoftInputFromWindow(FEtPhone.getWindowToken(), 0) //强制隐藏键盘
    }

    private fun InitControls()
    {
        // This activity is passed as the listener, so each tick arrives in executeTimerTask.
        FTimertask = QhTimerTaskMgr(this, 1000)

        FTvLoginByPass = findViewById(R.id.tv_login_by_pass) as TextView

        FEtPhone = findViewById(R.id.et_phone) as EditText
        // The saved number is set before the watchers are attached, so no watcher fires for it;
        // the explicit calls at the end of this method apply the initial panel visibility and
        // enabled state instead.
        FEtPhone.setText(HqDrawingOptions.getInstance()!!.user)
        FEtCode = findViewById(R.id.et_code) as EditText
        FTvGetCode = findViewById(R.id.tv_get_code) as TextView
        // Only tints the text on press and release; returning false lets the click still reach
        // onClick.
        FTvGetCode.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN || event != null && event.action == MotionEvent.ACTION_UP) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (v != null) {
                        (v as TextView).setTextColor(ContextCompat.getColor(this@HqLoginByPhoneActivity, R.color.white_disabled))
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    if (v != null) {
                        (v as TextView).setTextColor(ContextCompat.getColor(this@HqLoginByPhoneActivity, R.color.white))
                    }
                }
            }
            false
        }

        FPnlOk = findViewById(R.id.pnl_ok) as LinearLayout
        FPnlOtherLogin = findViewById(R.id.pnl_other_login) as LinearLayout

        FIvOk = findViewById(R.id.iv_ok) as ImageView
        FIvOk.setOnClickListener(this)
        // Grows the icon to item_icon_outsize while pressed and returns it to item_icon_size on
        // release; returning false keeps the click delivered to onClick.
        FIvOk.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN || event != null && event.action == MotionEvent.ACTION_UP) {
                var dimensionPixelOffset = 0
                val layoutParams = v?.layoutParams
                if (event.action == MotionEvent.ACTION_DOWN) {
                    dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.item_icon_outsize)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.item_icon_size)
                }
                layoutParams?.width = dimensionPixelOffset
                layoutParams?.height = dimensionPixelOffset
                v?.layoutParams = layoutParams
            }
            false
        }

        FEtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                InitLoginViewVisible()
                // Enables the get-code view whenever the text is a valid phone number.
                setGetCodeEnabled(QhValidateUtils.isMobilePhone(FEtPhone.text.toString()))
            }
        })

        FEtCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                InitLoginViewVisible()
                // Hides the keyboard once the entry becomes usable, that is, when
                // CanRegisterOrLogin turns true.
                if(this@HqLoginByPhoneActivity.CanRegisterOrLogin()){
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    //隐藏
                    imm.hideSoftInputFromWindow(FEtCode.getWindowToken(), 0) //强制隐藏键盘
                }
            }
        })

        findViewById<View>(R.id.tv_user_protocal).setOnClickListener {
            val protocalIntent = Intent(this@HqLoginByPhoneActivity, HqUserProtocalActivity::class.java)
            startActivity(protocalIntent)
        }
        FTvGetCode.setOnClickListener(this)
        FTvLoginByPass.setOnClickListener(this)
        findViewById<View>(R.id.img_close).setOnClickListener(this)
        findViewById<View>(R.id.login_wechat).setOnClickListener(this)
        findViewById<View>(R.id.login_qq).setOnClickListener(this)
        findViewById<View>(R.id.login_weibo).setOnClickListener(this)

        InitLoginViewVisible()
        setGetCodeEnabled(QhValidateUtils.isMobilePhone(FEtPhone.text.toString()))
    }

    private fun InitSocialSDK(){
        // Debug mode follows HqSocialSDKUtils.isApkInDebug; each app key is looked up by name
        // through HqSocialSDKUtils.getMetaData.
        SocialSDK.setDebugMode(HqSocialSDKUtils.isApkInDebug(this))
        // Paired with SocialBus.getInstance().unregister(this) in onDestroy.
        SocialBus.getInstance().register(this)
        SocialSDK.init(HqSocialSDKUtils.getMetaData(this,"wx_appid"),
                HqSocialSDKUtils.getMetaData(this,"wx_secret"),
        HqSocialSDKUtils.getMetaData(this,"weibo_appid"),
        HqSocialSDKUtils.getMetaData(this, "weibo_redirect_url"),
        HqSocialSDKUtils.getMetaData(this, "qq_appid"))
    }

    private fun LoginByPhone(){
        if(CanRegisterOrLogin()){
            // Sends the phone, the code and the guid of the stored status; the result broadcast
            // goes out on both success and failure, carrying whether a user came back.
            HqDrawingCenter.getInstance()!!.LoginUserByPhoneCode(FEtPhone.text.toString(),
                    FEtCode.text.toString(),
                    accountStatus!!.guid,
                    ret = {
                        user, err ->
                        HqActivityLauncher.SendLoginResultBroadcast(this@HqLoginByPhoneActivity,
                                null != user)
                        if(null != user){
                            // Remembering the number lets InitControls prefill it the next time
                            // the screen opens.
                            HqDrawingOptions.getInstance()!!.user = FEtPhone.text.toString()
                            this@HqLoginByPhoneActivity.setResult(Activity.RESULT_OK)
                            finish()
                        }else{
                            runOnUiThread {
                                // Falls back to the generic login_err text when the returned
                                // message is null or empty.
                                var strErr = err
                                if(strErr.isNullOrEmpty()){
                                    strErr = getString(R.string.login_err)
                                }
                                Toast.makeText(this@HqLoginByPhoneActivity, strErr, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        }
    }

    private fun RegisterAndLogin(){
        if(CanRegisterOrLogin()){
            // Same inputs and broadcast as LoginByPhone, but for a number whose status marks it as
            // not yet registered.
            HqDrawingCenter.getInstance()!!.RegistAndLoginUser(FEtPhone.text.toString(),
                    FEtCode.text.toString(),
                    accountStatus!!.guid,
                    ret = {
                        user: HqUser?, err ->
                        HqActivityLauncher.SendLoginResultBroadcast(this@HqLoginByPhoneActivity,
                                null != user)
                        if(null != user){
                            HqDrawingOptions.getInstance()!!.user = FEtPhone.text.toString()
                            // RESULT_OK is set before the profile-setup screen opens;
                            // onActivityResult then finishes this screen whatever that screen
                            // returns.
                            this@HqLoginByPhoneActivity.setResult(Activity.RESULT_OK)
                            val intent = Intent(this@HqLoginByPhoneActivity, HqUserInfoInitActivity::class.java)
                            startActivityForResult(intent, FCODE_SET_USER_INFO)
                        }else{
                            runOnUiThread{
                                var strErr = err
                                if(strErr.isNullOrEmpty()){
                                    strErr = getString(R.string.login_err)
                                }
                                Toast.makeText(this@HqLoginByPhoneActivity, strErr, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        }
    }

    private fun ShowThirdPartyLogin(){
        SocialSDK.oauth(this)
    }

    private fun ThirdPartyLogin_QQ(){
        SocialSDK.oauthQQ(this)
    }

    private fun ThirdPartyLogin_WeiBo(){
        SocialSDK.oauthWeibo(this)
    }

    private fun ThirdPartyLogin_WeiXin(){
        SocialSDK.oauthWechat(this)
    }

    fun InitLoginViewVisible(){
        // The two panels are mutually exclusive: OK shows only when both fields hold text, e.g.
        // phone "138" with an empty code shows the other-login panel instead.
        FPnlOk.visibility = if (FEtPhone.length() > 0 && FEtCode.length() > 0) View.VISIBLE else View.GONE
        FPnlOtherLogin.visibility = if (FEtPhone.length() > 0 && FEtCode.length() > 0) View.GONE else View.VISIBLE
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_login_by_phone)
    }

    override fun SetupActivity() {
        super.SetupActivity()
        // InitControls must run first because it creates the views and FTimertask that the rest of
        // the class relies on.
        InitControls()
        InitSocialSDK()
    }

    /**
     * Called on each timer tick: 60 becomes 59 and shows "59s"; after the sixtieth tick the count
     * reaches 0, the timer stops and the label and enabled state are restored.
     */
    override fun executeTimerTask() {
        // The guard keeps the count from going below zero if a tick arrives after it has already
        // reached 0.
        if (FWaitingSeconds > 0) {
            FWaitingSeconds -= 1
        }
        if (FWaitingSeconds == 0) {
            FTimertask.stopNow()
            FTvGetCode.text = getString(R.string.get_sms_code)
            setGetCodeEnabled(true)
        } else {
            setGetCodeEnabled(false)
            FTvGetCode.text = "" + FWaitingSeconds + "s"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful password login is passed on to this screen's caller.
        if(requestCode == FCODE_LOGIN_BY_PASS){
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK)
                finish()
            }
        }else if(requestCode == FCODE_SET_USER_INFO){
            // Profile setup closes this screen regardless of its result code.
            finish()
        }else if(requestCode == 11101 || requestCode == 10102){
            // These request codes are handed to SocialSDK so it can complete its own OAuth flow.
            SocialSDK.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_get_code -> {GetSMSCode()}
            // Opens the password-login screen with the current phone text; its result comes back
            // under FCODE_LOGIN_BY_PASS.
            R.id.tv_login_by_pass -> {HqActivityLauncher.ShowLoginByPassActivity(this, FEtPhone.getText().toString(), FCODE_LOGIN_BY_PASS)}
            R.id.img_close -> {finish()}
            R.id.iv_ok -> {
                if(CanRegisterOrLogin()){
                    HideKeyBoard()
                    // Routes on the stored status: 0 registers and logs in, 1 logs in, 2 shows a
                    // toast, and any other value does nothing.
                    when(accountStatus!!.user){
                        0 ->{
                            RegisterAndLogin()
                        }
                        1 ->{
                            LoginByPhone()
                        }
                        2 ->{
                            Toast.makeText(this, "该手机号已被禁用！", Toast.LENGTH_SHORT).show()
                        }
                        else ->{

                        }
                    }
                }else {
                    // When a status exists but the phone or code fails the checks, the tap does
                    // nothing.
                    if (accountStatus == null) {
                        Toast.makeText(this, "请先获取验证码！", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.login_wechat ->{
                ThirdPartyLogin_WeiXin()
            }
            R.id.login_qq ->{
                ThirdPartyLogin_QQ()
            }
            R.id.login_weibo ->{
                ThirdPartyLogin_WeiBo()
            }
            else -> {

            }
        }
    }

    // A cached status stays valid for 60 seconds after it was stored
    var accountStatus : AccountStatus?
        get(){
            // Example: a status stored 45 seconds ago for the same number is rebuilt from
            // HqDrawingOptions; at 61 seconds, or for a different number, the getter returns null.
            var opt = HqDrawingOptions.getInstance()!!
            // A status belongs to the number it was asked for.
            if (opt.GetParam("AccountStatusPhone", "") != FEtPhone.text.toString()) return null
            // The 60000 ms age check runs only when the in-memory field is empty, as in a new
            // instance of the screen; a status already held in FAccountStatus is returned without
            // checking its age.
            if(FAccountStatus == null){
                var nNow = System.currentTimeMillis()
                if(nNow - opt.accountStatusTime <= 60000){
                    FAccountStatus = AccountStatus()
                    FAccountStatus!!.user = opt.accountStatusUser
                    FAccountStatus!!.guid = opt.accountStatusGuid
                }
            }
            return FAccountStatus
        }
        set(value) {
            // Null is ignored, so a stored status cannot be cleared through this setter.
            if(null != value){
                FAccountStatus = value
                var opt = HqDrawingOptions.getInstance()!!
                // Persists phone, time, user value and guid so that a new instance of the screen
                // can restore the status within the 60-second window.
                opt.SetParam("AccountStatusPhone", FEtPhone.text.toString())
                opt.accountStatusTime = System.currentTimeMillis()
                opt.accountStatusUser = value.user
                opt.accountStatusGuid = value.guid
            }
        }

    fun setGetCodeEnabled(enable: Boolean) {
        FTvGetCode.isEnabled = enable
        // The text colour mirrors the enabled state, so a disabled view also looks disabled.
        FTvGetCode.setTextColor(ContextCompat.getColor(this,
                if (enable) R.color.white else R.color.white_disabled))
    }

    override fun onDestroy() {
        // Unregisters from SocialSDK and SocialBus before super.onDestroy, undoing what InitSocialSDK set up.
        SocialSDK.revoke(this)
        SocialBus.getInstance().unregister(this)
        // Stops the countdown so that no further tick reaches executeTimerTask after the activity
        // is destroyed.
        FTimertask.stopNow()
        super.onDestroy()
    }

    @Subscribe
    fun onOauthResult(event : OauthEvent){
        // With value 0, the token and openid come from event.token and event.platform chooses QQ (3) or
        // Weibo (1). With value 4, the code from event.code is passed to the WeChat login. Any
        // other value is ignored.
        when(event.type){
            2 ->{
                // Type 2 carries an error, and its exception message is shown in a long toast.
                Toast.makeText(this, event.exception?.message, Toast.LENGTH_LONG).show()
            }
            0 -> {
                val token = event.token.token
                val openid = event.token.openId
                when(event.platform){
                    3 ->{
                        // On success the broadcast is sent and RESULT_OK is returned before
                        // finishing; on failure err is shown in a toast and the screen stays open.
                        HqDrawingCenter.getInstance()!!.Login_QQ(
                                token, openid,
                                ret = {
                                    b,
                                    err ->
                                    if(b){
                                        HqActivityLauncher.SendLoginResultBroadcast(this@HqLoginByPhoneActivity,
                                                b)
                                        this@HqLoginByPhoneActivity.setResult(Activity.RESULT_OK)
                                        finish()
                                    }else{
                                        Toast.makeText(this, err, Toast.LENGTH_LONG).show()
                                    }

                                }
                        )
                    }
                    1 ->{
                        // Same success and failure handling as the QQ branch, through Login_Weibo.
                        HqDrawingCenter.getInstance()!!.Login_Weibo(
                                token, openid,
                                ret = {
                                    b,
                                    err ->
                                    if(b){
                                        HqActivityLauncher.SendLoginResultBroadcast(this@HqLoginByPhoneActivity,
                                                b)
                                        this@HqLoginByPhoneActivity.setResult(Activity.RESULT_OK)
                                        finish()
                                    }else{
                                        Toast.makeText(this, err, Toast.LENGTH_LONG).show()
                                    }

                                })
                    }
                }

            }
            4 -> {
                //根据微信code来获取微信登录过程中必须的access_token和openid信息
                val wxCode = event.code
                // Login_Wx takes only the code and reports a Boolean result plus a message, which
                // is shown in a toast on failure.
                HqDrawingCenter.getInstance()!!.Login_Wx(wxCode){
                    b, s ->
                    if(b){
                        HqActivityLauncher.SendLoginResultBroadcast(this@HqLoginByPhoneActivity,
                                b)
                        this.setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show()
                    }

                }

            }
            else -> {
            }
        }
    }
}
