/*
 * Collects an email address for password recovery, checks it locally and sends it to the core as
 * command 2022, with the address in a JSON "username" field. The reply comes back as a Result
 * through the EventBus subscriber sendEmail. On success it opens the last find-password screen
 * with the same address, and on failure it passes the error to handleError. Touching outside the
 * field hides the keyboard.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {

    private TitleView mTitle;
    private EditText mEmail;
    private TextView mNext;
    private LinearLayout linearLayout;
    /**
     * Kept by submit so sendEmail can forward the exact address that was sent to the next screen.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_psw);
        initView();
    }

    private void initView(){
        mTitle = (TitleView) findViewById(R.id.forget_psw_title);
        mEmail = (EditText) findViewById(R.id.email);
        mNext = (TextView) findViewById(R.id.next);
        linearLayout = (LinearLayout) findViewById(R.id.forget_psw_linear);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitle(getString(R.string.find_psw));
        mNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next:
                submit();
                break;
        }
    }

    private void submit(){
        // Trimmed, so leading or trailing spaces neither fail the checks below nor reach the
        // request.
        email = mEmail.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            Toast.makeText(this, getString(R.string.mail_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses Android's EMAIL_ADDRESS pattern, which needs a local part, an @ and a dotted
        // domain; anything else gets the mail_error toast and no request.
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            Toast.makeText(this, getString(R.string.mail_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog appears only when exec accepts the request with 0; otherwise nothing is shown
        // and Next can be pressed again.
        if(BitdogInterface.getInstance().exec(2022,String.format("{\"username\":\"%s\"}",email),1).getExecResult() == 0)
            showProgressDialog();
    }

    @Subscribe
    public void sendEmail(Result result){
        // The dialog is dismissed before the checks, so it closes on every outcome, including a
        // null result. Results are not filtered by command, so any Result delivered here is
        // treated as the reply.
        dismissProgressDialog();
        if(result == null)return;
        if(result.getExecResult() == 0){
            Action.startFindPswLastActivity(this, email);
            finish();
        }else{
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While a view holds focus, focus moves to the layout and the keyboard is hidden, and the hide
     * call's result is returned without passing the event to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            linearLayout.setFocusable(true);
            linearLayout.setFocusableInTouchMode(true);
            linearLayout.requestFocus();
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
