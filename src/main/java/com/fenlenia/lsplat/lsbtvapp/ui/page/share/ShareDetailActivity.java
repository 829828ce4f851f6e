/*
 * Fills a read-only detail screen from one ShareMessageBean passed in the Intent. onCreate sets
 * the title from the list tag and closes the screen when no notice came. Otherwise showNotice
 * fills each row: optional rows are hidden through showRow and statusText picks the status text.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.ShareMessageBean;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

/**
 * One share notice, opened from ShareMessageAdapter with the notice ("intent_share_device_bean", a
 * ShareMessageBean) and the list it came from ("intent_share_tag", MY_SHARE or OTHERS_SHARE). It
 * shows who shared with whom, the device and count, the time, the status and the note.
 */
public class ShareDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);

        ShareMessageBean bean = (ShareMessageBean) getIntent().getSerializableExtra("intent_share_device_bean");
        // A missing tag counts as a share from others.
        int shareTag = getIntent().getIntExtra("intent_share_tag", ShareDeviceMessageActivity.OTHERS_SHARE);

        TitleView title = findViewById(R.id.share_detail_title);
        title.setTitle(shareTag == ShareDeviceMessageActivity.MY_SHARE ? R.string.my_share : R.string.from_share_device);
        title.setLeftButtonOnClickListener(view -> finish());
        title.setRightImgVisibility(View.GONE);
        title.setRightTextVisibility(View.GONE);

        // This is checked after the title is set up, so a missing notice simply closes the screen.
        if (bean == null) {
            finish();
            return;
        }
        showNotice(bean);
    }

    private void showNotice(ShareMessageBean bean) {
        TextView userLabel = findViewById(R.id.share_detail_user_label);
        TextView user = findViewById(R.id.share_detail_user);
        // As in the list: for a share sent by me the receiver is named (or all users), otherwise
        // the one who shared.
        if (bean.isReceiver == 0) {
            userLabel.setText(R.string.share_detail_shared_with);
            // An empty or missing receiver alias is shown as the all-users text.
            user.setText(TextUtils.isEmpty(bean.receiverAlias) ? getString(R.string.share_all) : bean.receiverAlias);
        } else {
            userLabel.setText(R.string.share_detail_shared_by);
            // A missing sharer alias shows an empty value rather than the word null.
            user.setText(bean.initiatorAlias == null ? "" : bean.initiatorAlias);
        }

        showRow(R.id.share_detail_device_row, R.id.share_detail_device, bean.deviceName);
        // A notice without batch information counts as one; otherwise the batch's recordCount is
        // shown, for example 3 for a batch of three.
        int count = bean.batchInfo == null ? 1 : bean.batchInfo.recordCount;
        ((TextView) findViewById(R.id.share_detail_count)).setText(String.valueOf(count));
        ((TextView) findViewById(R.id.share_detail_time)).setText(TimeUtils.getDateToString(bean.gmtModified, null));

        TextView status = findViewById(R.id.share_detail_status);
        status.setText(statusText(bean.status));
        // Only the initialization status is shown in red; every other status keeps the layout's
        // colour.
        if (bean.status == ShareMessageBean.ShareMessageStatus.initialization) {
            status.setTextColor(getResources().getColor(R.color.color_red));
        }
        showRow(R.id.share_detail_note_row, R.id.share_detail_note, bean.description);
    }

    /** Shows text in the row's value, or hides the row when there is none. */
    private void showRow(int rowId, int valueId, String text) {
        // An empty or null text hides the whole row, label included.
        if (TextUtils.isEmpty(text)) {
            findViewById(rowId).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(valueId)).setText(text);
        }
    }

    /**
     * Maps a ShareMessageStatus value to its string resource; any value not listed shows the
     * unbound text.
     */
    private int statusText(int status) {
        switch (status) {
            case ShareMessageBean.ShareMessageStatus.initialization:
                return R.string.share_status_initialization;
            case ShareMessageBean.ShareMessageStatus.agree:
                return R.string.share_status_agree;
            case ShareMessageBean.ShareMessageStatus.refuse:
                return R.string.share_status_refuse;
            case ShareMessageBean.ShareMessageStatus.cancel:
                return R.string.share_status_cancel;
            case ShareMessageBean.ShareMessageStatus.expired:
                return R.string.share_status_expired;
            case ShareMessageBean.ShareMessageStatus.seize:
                return R.string.share_status_occupied;
            case ShareMessageBean.ShareMessageStatus.delete:
                return R.string.share_status_delete;
            default:
                return R.string.share_status_unbound;
        }
    }
}
