/*
 * Signs the user in with a phone number and password. The fields are prefilled from an incoming
 * "phone" extra, or else from the user and password stored in HqDrawingOptions. SetupActivity
 * calls InitControls, which wires up the views, and text watchers on both fields keep the confirm
 * button enabled only while CanRegisterOrLogin holds. Tapping confirm calls Login when the phone
 * is valid and the password has at least 6 characters; Login broadcasts the outcome and, on
 * success, stores the phone, returns RESULT_OK and finishes. A password recovery started with
 * FCODE_FIND_PASS that returns RESULT_OK also ends this screen with RESULT_OK.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.drawing.utils.HqActivityLauncher
import com.talrara.drawing.utils.HqDrawingOptions
import com.talrara.hqcommon.HqBaseActivity
import com.melnoto.verifyutils.QhValidateUtils

class HqLoginByPassActivity : HqBaseActivity() {
    private lateinit var FTvUserProtocal:TextView
    private lateinit var FTvFindPass:TextView
    private lateinit var FIvOk:ImageView
    internal lateinit var FEtPhone: EditText
    private lateinit var FEtPass: EditText
    /**
     * Request code for the find-password screen, checked again in onActivityResult.
     */
    private val FCODE_FIND_PASS: Int= 1000

    /**
     * Returns true when the phone passes QhValidateUtils.isMobilePhone and the password is
     * non-empty, so a valid phone with password "a" gives true. It only drives the button's
     * enabled state; the click handler applies its own 6-character rule.
     */
    private fun CanRegisterOrLogin(): Boolean {
        if (QhValidateUtils.isMobilePhone(FEtPhone.text.toString())) {
            if (FEtPass.length() > 0) {
                return true
            }
        }
        return false
    }

    private fun HideKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The phone field's window token tells the input method which window's keyboard to hide.
        imm.hideSoftInputFromWindow(FEtPhone.windowToken, 0)
    }

    private fun InitControls() {
        findViewById<View>(R.id.img_close).setOnClickListener { finish() }
        FEtPhone = findViewById(R.id.et_phone)
        FEtPass = findViewById(R.id.et_pass)
        // A non-empty "phone" extra fills only the phone and leaves the password blank; otherwise
        // both saved credentials are restored.
        val phone= intent.getStringExtra("phone")
        if(!phone.isNullOrEmpty()){
            FEtPhone.setText(phone)
        }else {
            // The !! throws if HqDrawingOptions has no instance.
            FEtPhone.setText(HqDrawingOptions.getInstance()!!.user)
            FEtPass.setText(HqDrawingOptions.getInstance()!!.password)
        }
        FIvOk = findViewById(R.id.iv_ok)
        FIvOk.setOnClickListener {
            HideKeyBoard()
            if (QhValidateUtils.isMobilePhone(FEtPhone.text.toString())) {
                // With a valid phone and a 1 to 5 character password the button is enabled, but a
                // tap does nothing.
                if (FEtPass.length() >= 6) {
                    Login()
                }
            }
        }
        // Enlarge the button while pressed, restore it on release
        FIvOk.setOnTouchListener{
            v, event ->
            if(event!=null&&event.action==MotionEvent.ACTION_DOWN ||
                    event!=null && event.action==MotionEvent.ACTION_UP){
                // Only DOWN and UP get here, so the else branch giving 0 is never used; other
                // actions leave the size as it is.
                var param=v?.layoutParams
                val value= when(event.action){
                    MotionEvent.ACTION_DOWN->{
                        resources.getDimensionPixelOffset(R.dimen.item_icon_outsize)
                    }
                    MotionEvent.ACTION_UP->{
                        resources.getDimensionPixelOffset(R.dimen.item_icon_size)

                    }
                    else->0
                }
                param?.width=value
                param?.height=value
                v?.layoutParams=param
            }
            // Returning false does not consume the touch, so the click listener still fires and
            // login still runs.
            false
        }
        FTvFindPass = findViewById(R.id.tv_find_pass)
        FTvFindPass.setOnClickListener {
            if (QhValidateUtils.isMobilePhone(FEtPhone.text.toString())) {
                val intent: Intent = Intent(this, HqFindPasswordActivity::class.java)
                // The phone is passed on to the recovery screen.
                intent.putExtra("phone", FEtPhone.text.toString())
                startActivityForResult(intent, FCODE_FIND_PASS)
                return@setOnClickListener
            }
            // Runs only for an invalid phone, because a valid phone returns early after starting
            // the recovery screen.
            Toast.makeText(this, R.string.input_correct_phone_number, Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.tv_user_protocal).setOnClickListener {
            val intent: Intent = Intent(this, HqUserProtocalActivity::class.java)
            startActivity(intent)
        }
        FEtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Rechecked after every edit, so clearing either field disables the button at
                // once.
                FIvOk.isEnabled = CanRegisterOrLogin()
            }
        })
        FEtPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                FIvOk.isEnabled = CanRegisterOrLogin()
            }
        })

    }

    private fun Login() {
        // The callback gets a user, which is null on failure, and an error message.
        HqDrawingCenter.getInstance()!!.LoginByPass(FEtPhone.text.toString(), FEtPass.text.toString(), {
            user, errmsg ->
            HqActivityLauncher.SendLoginResultBroadcast(this, user!=null)
            if (user != null) {
                // Only the phone is saved here; the stored password stays unchanged.
                HqDrawingOptions.getInstance()!!.user=FEtPhone.text.toString()
                setResult(Activity.RESULT_OK)
                finish()
            }
            else {
                runOnUiThread {
                    var msg=errmsg
                    // An empty message, or the literal text "null", falls back to the login_err
                    // string.
                    if(msg.isNullOrEmpty()||(msg=="null"))
                        msg = getString(R.string.login_err)
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun SetContentView() {
        setContentView(R.layout.activity_login_by_pass)
    }

    override fun SetupActivity() {
        super.SetupActivity()
        // InitControls looks up views from the layout set in SetContentView.
        InitControls()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FCODE_FIND_PASS) {
            // A successful recovery closes this screen as well and passes RESULT_OK to its caller;
            // any other result keeps it open.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }

        }
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
