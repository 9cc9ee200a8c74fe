/*
 * Collects an email, two password entries and a nickname, checks them locally when the register
 * button is clicked, then asks the HqDrawingCenter singleton to register the user. While the
 * request runs, the button is disabled and the progress view is shown, and the callback restores
 * both. On success the activity returns the email and password to its caller with RESULT_OK and
 * finishes. On failure it only shows a toast and stays open.
 */
package com.talrara.drawing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.talrara.drawing.provider.HqDrawingCenter
import com.talrara.hqcommon.HqBackableActivity

class HqRegisterUserActivity : HqBackableActivity() {
    /**
     * View references stay null until SetupActivity binds them, so every access goes through the
     * safe-call operator.
     */
    private var FEmail: TextView? = null
    private var FPass1: TextView? = null
    private var FPass2: TextView? = null
    private var FNickName: TextView? = null
    private var FProgress: View? = null
    private var FRegBtn: View? = null

    private fun RegUserError(err:String?){
        var msg = err ?: getString(R.string.unknown_error)
        // A null message, an empty message or the literal text "null" all fall back to the generic
        // unknown-error string.
        if( msg=="" || msg=="null" ) {
            msg = getString(R.string.unknown_error)
        }
        Toast.makeText(this,msg, Toast.LENGTH_LONG).show()
    }

    private fun RegUserSuccess(){
        Toast.makeText(this, R.string.regusersuccessed, Toast.LENGTH_LONG).show()
        //返回
        var ret = Intent();
        ret.putExtra("email", FEmail?.text.toString())
        ret.putExtra("pass", FPass1?.text.toString())
        ret.putExtra("result", true)
        setResult(Activity.RESULT_OK, ret)
        finish()
    }

    private fun RegisterNewUser(){
        // Disabling the button blocks duplicate submissions until the register callback enables it
        // again.
        FRegBtn?.isEnabled = false
        FProgress?.visibility = View.VISIBLE
        var app = HqDrawingCenter.getInstance()
        var email:String = FEmail?.text.toString()
        var pass1:String = FPass1?.text.toString()
        var nickName: String = FNickName?.text.toString()
        app!!.RegisterUser( email, pass1, nickName
        ) { success, msg ->
            runOnUiThread{ FRegBtn?.isEnabled = true }
            // success is a nullable Boolean, and a null value is treated the same as a failure.
            if (success != null && success) {
                RegUserSuccess()
            }else{
                RegUserError(msg)
            }
            FProgress?.visibility = View.GONE
        }
    }

    override fun SetupActivity() {
        super.SetupActivity()
        FEmail = findViewById<TextView>(R.id.reg_email)
        FPass1 = findViewById<TextView>(R.id.reg_pass1)
        FPass2 = findViewById<TextView>(R.id.reg_pass2)
        FNickName = findViewById<TextView>(R.id.reg_nickname)
        FProgress = findViewById<View>(R.id.reg_progress)
        FRegBtn = findViewById<View>(R.id.btn_register)
        // Each failed check returns silently with no message: the email must contain "@", both
        // passwords must match, and the first password must not be empty.
        FRegBtn?.setOnClickListener{
            //邮箱格式不对
            if( !FEmail?.text.toString().contains("@")){ return@setOnClickListener}
            //两次密码不一样
            if( FPass1?.text.toString()!=FPass2?.text.toString()) return@setOnClickListener
            //没有填写密码
            if( FPass1?.text?.length ?: 0 <=0 ) return@setOnClickListener
            //开始注册
            RegisterNewUser()
        }

    }

    override fun SetContentView() {
        setContentView(R.layout.activity_register_user)
    }
}
