/*
 * Leaves the service calls and texts to subclasses through the abstract hooks and drives the page
 * itself. onCreate builds the views from titleRes, submitRes and email, then starts the resend
 * wait. submit runs submitCode off the main thread and hands a success to onCodeAccepted, and
 * SendMailTask uses mailActionType for new mails. A subclass must set email before calling
 * super.onCreate, because onCreate puts it into the tip text at once.
 */
package com.aliyun.iot.ilop.herospeed.page.login3rd;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page where the code of the account service's e-mail is typed in, shared by the register
 * and password reset flows. The code goes to the account service with the e-mail address and the
 * password given on the page before, through a TaskWithToastMessage over RpcUtils (as the pages
 * before send the mail); "Send again" asks for a new mail the same way, at most once a minute.
 */
abstract class EmailCodeActivity extends BaseActivity {

    /**
     * One minute; the countdown shows the whole seconds that remain of it.
     */
    private static final long RESEND_WAIT_MS = 60_000L;

    /**
     * The subclass sets this from its Intent before super.onCreate. A null value shows as an empty
     * address in the tip and stops submit with a toast.
     */
    protected String email;
    private EditText codeInput;
    private TextView resendText;
    private TextView submitText;
    /**
     * Only one timer runs at a time: startResendWait cancels the old one before starting another.
     */
    private CountDownTimer resendTimer;

    /** The page title. */
    protected abstract int titleRes();

    /** The submit button's text. */
    protected abstract int submitRes();

    /** actionType of a new mail ("sdk_email_activation" or "sdk_email_reset_password"). */
    protected abstract String mailActionType();

    /** Sends the code to the account service (on a worker thread) and returns its answer. */
    protected abstract JSONObject submitCode(String code);

    /** Called on the main thread once the service accepted the code. */
    protected abstract void onCodeAccepted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_email_code);

        TitleView title = findViewById(R.id.hs_code_title);
        title.setTitle(getString(titleRes()));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tip = findViewById(R.id.hs_code_tip);
        tip.setText(getString(R.string.register_code_sent_to, email == null ? "" : email));
        codeInput = findViewById(R.id.hs_code_input);
        resendText = findViewById(R.id.hs_code_resend);
        submitText = findViewById(R.id.hs_code_submit);
        submitText.setText(submitRes());

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend text is disabled during the wait, and a disabled view gets no clicks,
                // so this runs only once the minute is over.
                new SendMailTask(EmailCodeActivity.this).execute();
            }
        });
        // The mail has just been sent by the page before.
        startResendWait();
    }

    @Override
    protected void onDestroy() {
        if (resendTimer != null) {
            // Cancelled so the timer does not keep ticking and changing the views after the page
            // is gone.
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    private void submit() {
        // The code is trimmed, so surrounding spaces are not sent and spaces alone count as empty.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toast(this, getString(R.string.register_code_empty));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toast(this, getString(R.string.login_email_tips));
            return;
        }
        // The button stays disabled until the task reports back, so a second tap cannot send the
        // code again while the first is running. Both outcomes enable it again.
        submitText.setEnabled(false);
        showProgressDialog();
        new TaskWithToastMessage<JSONObject>(this) {
            @Override
            protected Result<JSONObject> asyncExecute(Void... params) {
                // submitCode runs here on the task's worker thread, and parseJsonResult turns its
                // answer into the Result that the callbacks receive.
                return parseJsonResult(submitCode(code));
            }

            @Override
            protected JSONObject parseData(JSONObject data) {
                // The answer is passed through unchanged; nothing here reads its fields.
                return data;
            }

            @Override
            protected void doSuccessAfterToast(Result<JSONObject> result) {
                dismissProgressDialog();
                submitText.setEnabled(true);
                // This comes after the dialog and button are restored, because onCodeAccepted
                // finishes the page in both subclasses.
                onCodeAccepted();
            }

            @Override
            protected void doFailAfterToast(Result<JSONObject> result) {
                dismissProgressDialog();
                submitText.setEnabled(true);
                // The generic system error is shown only when the result carries no message.
                if (TextUtils.isEmpty(result.message)) {
                    ToastUtils.toastSystemError(EmailCodeActivity.this);
                }
            }
        }.execute();
    }

    private void startResendWait() {
        resendText.setEnabled(false);
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Ticks every second. For example, 59,990 ms left shows 60 and 1,200 ms shows 2; the +1
        // means the count never reads 0 before onFinish.
        resendTimer = new CountDownTimer(RESEND_WAIT_MS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendText.setText(getString(R.string.register_code_resend_wait, (int) (millisUntilFinished / 1000L) + 1));
            }

            @Override
            public void onFinish() {
                // This is the only place the resend text is enabled again, after the full wait.
                resendText.setEnabled(true);
                resendText.setText(R.string.register_code_resend);
            }
        }.start();
    }

    /** Asks the account service for another mail, as the register and reset pages do. */
    private class SendMailTask extends TaskWithToastMessage<SendEmailResult> {

        SendMailTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Result<SendEmailResult> asyncExecute(Void... params) {
            Map<String, Object> param = new HashMap<>();
            param.put("email", email);
            param.put("actionType", mailActionType());
            // The new mail uses the subclass's actionType, so the register and reset pages each
            // ask again for their own kind of mail.
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", param, "emailsendtoken"));
        }

        @Override
        protected SendEmailResult parseData(JSONObject data) {
            // optString turns missing fields into empty strings. Only success or failure matters
            // to this page.
            SendEmailResult result = new SendEmailResult();
            result.email = data.optString("email");
            result.emailToken = data.optString("emailToken");
            return result;
        }

        @Override
        protected void doSuccessAfterToast(Result<SendEmailResult> result) {
            ToastUtils.toast(EmailCodeActivity.this, getString(R.string.register_code_mail_sent));
            // A successful resend starts the one-minute wait again.
            startResendWait();
        }

        @Override
        protected void doFailAfterToast(Result<SendEmailResult> result) {
            if (TextUtils.isEmpty(result.message)) {
                ToastUtils.toastSystemError(EmailCodeActivity.this);
            }
        }
    }
}
