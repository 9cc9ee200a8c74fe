/*
 * Runs a password-reset screen for the phone number passed in the launching intent. It asks the
 * server to send an SMS code, shows a 60-second countdown before another code can be requested,
 * then submits the code and the new password to reset the password and log in.
 * accountStatusForPassword holds the server's reply to the code request and is mirrored into
 * HqDrawingOptions with a timestamp, so a screen reopened for the same number within 5 minutes
 * skips a new request. InitControls runs from SetupActivity and must set PhoneNumber before that
 * property is read. The timer calls executeTimerTask once a second to drive the countdown.
 */
package com.talrara.drawing

import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.talrara.drawing.classes.AccountStatus
import com.talrara.drawing.classes.HqUser
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.hqcommon.HqBaseActivity
import com.melnoto.runtime.util.QhTimerTaskMgr
import com.melnoto.verifyutils.QhValidateUtils

class HqFindPasswordActivity : HqBaseActivity(), View.OnClickListener, QhTimerTaskMgr.IQhTimerTaskListener {

    private var FEtCode: EditText? = null
    private var FEtPass: EditText? = null
    private var FTvGetCode: TextView? = null
    private var FIvOk: ImageView? = null

    /**
     * Both the getter and the setter of accountStatusForPassword key the saved status on this
     * value, so it has to be read from the intent first.
     */
    var PhoneNumber = ""
    private var FAccountStatusForPassword: AccountStatus? = null
    var FTimertask: QhTimerTaskMgr? = null // 定时任务管理类.
    /**
     * Seconds left before the resend link is enabled again; it is set to 60 only after a
     * successful code request.
     */
    var FWaitingSeconds = 0

    // 验证码状态在 5 分钟内有效
    var accountStatusForPassword: AccountStatus?
        get() {
            // A status is rebuilt from the saved options only while the field is empty, so a
            // reopened screen can reuse a code request made less than 5 minutes ago.
            // A status belongs to the number it was asked for.
            if (HqDrawingOptions.getInstance().GetParam("AccountStatusPhoneForPassword", "") != PhoneNumber) return null
            // Once the field is filled, later calls return it without checking its age again; only
            // the phone-number check above runs each time.
            if (FAccountStatusForPassword == null) {
                val time = System.currentTimeMillis()
                // Example: a status saved 4 minutes ago gives 240000 < 300000, so it is rebuilt;
                // one saved 6 minutes ago gives 360000, so the field stays null and the getter
                // returns null.
                if (time - HqDrawingOptions.getInstance()!!.accountStatusTimeForPassword < 5 * 60 * 1000) {
                    val status = AccountStatus()
                    status.user = HqDrawingOptions.getInstance()!!.accountStatusUserForPassword
                    status.guid = HqDrawingOptions.getInstance()!!.accountStatusGuidForPassword
                    FAccountStatusForPassword = status
                }
            }
            return FAccountStatusForPassword
        }
        set(status) {
            // A null assignment is ignored, so this property never clears either the cached status
            // or the saved one.
            if (status != null) {
                FAccountStatusForPassword = status
                // The number is stored next to the time, user and guid so that the getter can
                // refuse a status that was requested for a different phone.
                HqDrawingOptions.getInstance().SetParam("AccountStatusPhoneForPassword", PhoneNumber)
                HqDrawingOptions.getInstance()!!.accountStatusTimeForPassword = System.currentTimeMillis()
                HqDrawingOptions.getInstance()!!.accountStatusUserForPassword = status.user
                HqDrawingOptions.getInstance()!!.accountStatusGuidForPassword = status.guid
            }
        }

    override fun SetContentView() {
        setContentView(R.layout.activity_find_pass)
    }

    private fun InitControls() {
        // 实例化定时任务处理类，指定每隔次执行时间为现行一秒
        FTimertask = QhTimerTaskMgr(this, 1 * 1000)
        FEtCode = findViewById(R.id.et_code) as EditText
        FEtPass = findViewById(R.id.et_pass) as EditText
        // 点击重新获取验证码
        FTvGetCode = findViewById(R.id.tv_get_code) as TextView
        FTvGetCode!!.setOnClickListener(this)
        FTvGetCode!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                // Only press and release change anything: pressing dims the text, and releasing
                // restores white.
                if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        if (view != null) {
                            (view as TextView).setTextColor(ContextCompat.getColor(this@HqFindPasswordActivity, R.color.white_disabled))
                        }
                    } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (view != null) {
                            (view as TextView).setTextColor(ContextCompat.getColor(this@HqFindPasswordActivity, R.color.white))
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives onClick.
                return false
            }
        })
        // 恢复密码. 会为你自动登录.
        FIvOk = findViewById(R.id.iv_ok) as ImageView
        FIvOk!!.setOnClickListener(this)
        FIvOk!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
                    // While pressed, the icon is sized to item_icon_outsize; on release it goes
                    // back to item_icon_size, by rewriting both width and height.
                    var lp = if (view != null) view.layoutParams else null
                    var len = 0
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        len = resources.getDimensionPixelOffset(R.dimen.item_icon_outsize)
                    } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                        len = resources.getDimensionPixelOffset(R.dimen.item_icon_size)
                    }
                    if (lp != null) {
                        lp.width = len
                    }
                    if (lp != null) {
                        lp.height = len
                    }
                    if (view != null) {
                        view.setLayoutParams(lp)
                    }
                }
                return false
            }
        })
        findViewById<View>(R.id.img_close).setOnClickListener(this)
        PhoneNumber = intent.getStringExtra("phone")
        val view = findViewById(R.id.tv_msg) as TextView
        val s = String.format(getString(R.string.input_code_for_find_pass),PhoneNumber)
        view.setText(s)
        // 检查是否需要获取验证码
        if (accountStatusForPassword == null) {
            // A code is requested automatically only when no reusable status exists for this
            // number.
            GetSMSCode()
        }
    }

    private fun GetSMSCode() {
        // The number is checked locally before any network call; an invalid number only produces a
        // toast.
        if (QhValidateUtils.isMobilePhone(PhoneNumber)) {
            HqDrawingCenter.getInstance()!!.FindPassword(PhoneNumber) { nStatus: AccountStatus?, errmsg: String? ->
                if (nStatus != null) {
                    // The status is stored, and persisted, on the callback's thread before the UI
                    // work is posted.
                    accountStatusForPassword = nStatus
                    runOnUiThread(Runnable {
                        // With 60 here, the first tick shows "59s" and the link re-enables after
                        // 60 ticks.
                        FWaitingSeconds = 60
                        // 开启60秒倒计时
                        setGetCodeEnabled(false)
                        FTimertask!!.start()
                        Toast.makeText(this@HqFindPasswordActivity, "验证码已发送到手机！", Toast.LENGTH_SHORT).show()
                    })
                } else {
                    Toast.makeText(this@HqFindPasswordActivity, errmsg, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(this, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
        }
    }

    private fun CanResetPassword():Boolean{
        // The code must be exactly 4 characters and the password non-empty. A status must exist
        // because its guid is sent with the reset request.
        return FEtPass!!.length() > 0 && FEtCode!!.length() == 4 && accountStatusForPassword != null
    }

    private fun ResetPasswordAndLogin() {
        if (CanResetPassword()) {
            // The guid returned by the code request ties this reset to that request.
            HqDrawingCenter.getInstance()!!.ResetPasswordAndLogin(PhoneNumber, FEtCode!!.text.toString(), accountStatusForPassword!!.guid, FEtPass!!.text.toString()) { nUser: HqUser?, errmsg: String? ->
                HqActivityLauncher.SendLoginResultBroadcast(this@HqFindPasswordActivity, nUser != null)

                if (nUser != null) {
                    // On success the phone number is saved as the current user before the screen
                    // closes with RESULT_OK.
                    HqDrawingOptions.getInstance()!!.user = PhoneNumber
                    setResult(RESULT_OK)
                    finish()
                } else {
                    runOnUiThread(Runnable { Toast.makeText(this@HqFindPasswordActivity, errmsg, Toast.LENGTH_SHORT).show() })
                }
            }
        } else {
            // Only a missing code request gets a message; an empty password or a code of the wrong
            // length is ignored without feedback.
            if (accountStatusForPassword == null) {
                Toast.makeText(this, "请先获取验证码！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun SetupActivity() {
        super.SetupActivity()
        InitControls()
    }

    override fun onClick(view: View?) {
        val id = if (view != null) view.id else null
        // Each branch is matched by view id, so the close icon, the resend link and the confirm
        // icon share this one listener.
        if (id != null && id == R.id.img_close) {
            finish()
        } else if (id != null && id == R.id.tv_get_code) {
            GetSMSCode()
        } else if (id != null && id == R.id.iv_ok) {
            ResetPasswordAndLogin()
        }
    }

    fun setGetCodeEnabled(enabled: Boolean) {
        FTvGetCode!!.setEnabled(enabled)
        FTvGetCode!!.setTextColor(ContextCompat.getColor(this@HqFindPasswordActivity, if (enabled) R.color.white else R.color.white_disabled))
    }

    override fun onDestroy() {
        // Stopping the timer first keeps ticks from reaching the views after the screen is gone.
        FTimertask?.stopNow()
        super.onDestroy()
    }

    override fun executeTimerTask() {
        // The guard keeps the count from going below zero if a tick arrives after it has already
        // reached zero.
        if (FWaitingSeconds > 0) {
            FWaitingSeconds--
        }
        // Trace: 60 becomes 59 and shows "59s". At the 60th tick it becomes 0, so the timer stops,
        // the label is restored and the link is enabled again.
        if (FWaitingSeconds == 0) {
            FTimertask!!.stopNow()
            FTvGetCode!!.setText(getString(R.string.get_sms_code))
            setGetCodeEnabled(true)
        } else {
            // Disabling again on every tick keeps the link greyed out even if its state was
            // changed during the countdown.
            setGetCodeEnabled(false)
            FTvGetCode!!.setText(FWaitingSeconds.toString() + "s")
        }
    }
}
