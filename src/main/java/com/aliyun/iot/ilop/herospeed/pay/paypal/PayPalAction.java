/*
 * Wraps the PayPal Android SDK for a single sale payment. One shared instance holds a static
 * configuration, which is passed both to the SDK service started by startPayPalService and to the
 * payment screen launched by doPayPalPay. doPayPalPay records the request code. The hosting
 * activity must pass its onActivityResult arguments to confirmPayResult, which acts only when that
 * code matches and turns the result into one call on a DoResult callback. stopPayPalService stops
 * the same service.
 */
package com.aliyun.iot.ilop.herospeed.pay.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.minovel.bitpark.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayPalAction {

    private static final String TAG = PayPalAction.class.getSimpleName();

    private static PayPalAction payPalAction;

    private static final String CONFIG_ENVIRONMENT = "live";

    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    /**
     * Built once when the class loads and put into both intents, so the service and the payment
     * screen see the same environment and client id.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID)
            .acceptCreditCards(true);

    /**
     * Request code of the latest doPayPalPay. It is -1 until then, so confirmPayResult ignores
     * results that arrive before any payment was started.
     */
    private int mRequestCode = -1;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static PayPalAction getInstance(){
        if (payPalAction == null){
            synchronized (PayPalAction.class) {
                payPalAction = new PayPalAction();
            }
        }
        return payPalAction;
    }

    private PayPalAction() {
    }

    public void startPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        context.startService(intent);
    }

    public void stopPayPalService(Context context) {
        Intent intent = new Intent(context, PayPalService.class);
        context.stopService(intent);
    }


    /**
     * The context is cast to Activity to start the payment screen for a result, so a non-Activity
     * context throws ClassCastException.
     */
    public void doPayPalPay(Context context, BigDecimal price, String currency, String userId, String customId, int requestCode){
        // Saved before launching so that confirmPayResult can match the returned result to this
        // request.
        mRequestCode = requestCode;

        // Amount and currency come straight from the caller; the item description is the localized
        // cloud_service_tip string.
        PayPalPayment payment = new PayPalPayment(price, currency, context.getString(R.string.cloud_service_tip),
                "sale");
        // The custom field is JSON text built by concatenation; userId "u1" and customId "d9" give
        // {"user_id":"u1","iot_id":"d9","message":"<tip text>"}.
        payment.custom("{\"user_id\":\""+userId+"\",\"iot_id\":\""+customId+"\",\"message\":\""+context.getString(R.string.cloud_service_tip)+"\"}");
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
        intent.putExtra("com.paypal.android.sdk.payment", payment);

        ((Activity)context).startActivityForResult(intent, requestCode);
    }


    /**
     * With a matching code, RESULT_OK needs a confirmation whose JSON holds a "response" object to
     * reach confirmSuccess. A null JSON gives confirmNetWorkError, and a missing confirmation or
     * response gives no callback. Other result codes not handled below also give no callback.
     */
    public void confirmPayResult(Context context, int requestCode, int resultCode, Intent data, DoResult doResult){
        if (requestCode == mRequestCode) {
            if (resultCode== Activity.RESULT_OK){
                PaymentConfirmation confirm =
                        data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    JSONObject jsonObject = confirm.toJSONObject();
                    if (jsonObject !=  null){
                        JSONObject responseJson = jsonObject.optJSONObject("response");
                        if (responseJson != null){
                            // optString returns "" when "id" is absent, so confirmSuccess can
                            // receive an empty id.
                            String id = responseJson.optString("id");
                            doResult.confirmSuccess(id);

                        }
                    }else {
                        doResult.confirmNetWorkError();
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED){
                doResult.customerCanceled();
            }
            // invalid payment extras
            else if (resultCode == 2){
                doResult.invalidPaymentConfiguration();
            }
        }
    }




    /**
     * At most one of these methods is called per confirmPayResult call.
     */
    public interface DoResult {

        void confirmSuccess(String id);

        void confirmNetWorkError();

        void customerCanceled();

        void invalidPaymentConfiguration();
    }
}
