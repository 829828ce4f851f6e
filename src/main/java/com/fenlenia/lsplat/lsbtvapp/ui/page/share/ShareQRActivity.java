/*
 * Shows a QR code for sharing a set of devices. The device id list arrives as an intent extra, and
 * each resume posts it to the share-QR endpoint. The qrKey in the JSON reply is drawn into a
 * bitmap, shown in the image view and kept so a long press can save it. Tapping the share-to-user
 * row passes the same ids to ShareToUserActivity and closes this screen.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.utils.BitmapUtils;
import com.common.apptools.CreatQRCodeUtil;
import com.common.apptools.SizeUtil;
import com.minovel.bitpark.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareQRActivity extends BaseActivity implements View.OnClickListener {

    private List<String> mShareIotIds;

    private TitleView mShareQrTitle;
    private LinearLayout mShareUserLl;
    private ImageView mQrImg;
    /**
     * Stays null until a reply is rendered, and the long-press handler skips saving while it is
     * null.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qr);
        initView();
    }

    private void initView() {
        mShareIotIds = (List<String>) getIntent().getSerializableExtra("intent_device_iotids");
        // Without the id list there is nothing to share, so the screen closes before any view is
        // bound.
        if (null == mShareIotIds) {
            finish();
            return;
        }
        mShareQrTitle = findViewById(R.id.share_qr_title);
        mShareUserLl = findViewById(R.id.share_user_ll);
        mQrImg = (ImageView) findViewById(R.id.qr_img);
        mShareUserLl.setOnClickListener(this);
        mShareQrTitle.setTitle(R.string.device_share);
        mShareQrTitle.setLeftButtonOnClickListener(v -> finish());
        mShareQrTitle.setRightImgVisibility(View.GONE);
        mQrImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (qrBitmap!=null)
                //保存二维码到本地相册
                    BitmapUtils.saveToLocal(mContext,qrBitmap,"iotQR");
                // Returning true consumes the long press even when no bitmap exists yet.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so returning to this screen requests a
        // fresh code.
        requestShareQr(mShareIotIds);
    }

    private void requestShareQr(List<String> iotIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("iotIdList", iotIds);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/generateShareQrCode", "1.0.2", map, new NetCall() {
            @Override
            public String success(String response) {
                Log.d("ShareQRActivity =", " ##qrKey##  " + response);
                runOnUiThread(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String qrKey = jsonObject.optString("qrKey");
                        // Width and height come from the view's measured size, each passed through
                        // SizeUtil.dp2px, so the code is sized to the view as it is laid out when
                        // the reply arrives.
                        int w=SizeUtil.dp2px(mQrImg.getMeasuredWidth(),mContext),
                                h=SizeUtil.dp2px(mQrImg.getMeasuredHeight(),mContext);
                        qrBitmap = CreatQRCodeUtil.creatQRCode(qrKey, w, h);
                        mQrImg.setImageBitmap(qrBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                return response;
            }

            @Override
            public void failed(String response) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // Falls back to the generic network error string when the reply is null.
                    ToastUtils.toast(mContext, response == null ? getString(R.string.network_error) : response);
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_user_ll:
                ShareQRActivity.startShareToUserActivity(mContext, mShareIotIds);
                finish();
                break;
        }
    }

    private static void startShareToUserActivity(Context context, List<String> iotIdList) {
        Intent intent = new Intent(context, ShareToUserActivity.class);
        // The cast holds because the list was read with getSerializableExtra and is passed on
        // unchanged.
        intent.putExtra("intent_device_iotids", (Serializable) iotIdList);
        context.startActivity(intent);
    }

}
