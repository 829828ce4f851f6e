/*
 * Shows a single alarm message passed in the launching intent as the serializable "selectMessage"
 * extra. onCreate calls initView, which reads the extra, sets the title and back button and finds
 * the views, and then initData fills them with the snapshot, device name, body text and formatted
 * time. The snapshot is loaded with Glide, using a no-image drawable as placeholder and error
 * image.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.apptools.TimeUtil;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.MessageBean;
import com.aliyun.iot.ilop.herospeed.page.bean.MessageDetailPic;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailActivity  extends BaseActivity {

    private final static  String TAG = "MessageDetailActivity";
    private ImageView hsMessageImg;
    private TextView deviceName;
    private TextView alarmMessage;
    private TextView createTime;
    private TitleView messageTitle;
    private List<String> eventsId = new ArrayList<>();
    private List<MessageDetailPic> pics = new ArrayList<>();
    private MessageBean messageBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_message_detail_layout);
        // Must come before initData, which reads messageBean and the views that initView sets.
        initView();
        initData();
    }

    private void initData() {

        //显示截图
        refreshImg(messageBean.getMessageDetailPic());
        // The nickname is preferred; the product name is used only when the nickname is null, so
        // an empty nickname is still shown.
        if(messageBean.getExtData().getNickName() != null ){
            deviceName.setText(messageBean.getExtData().getNickName());
        }else {
            deviceName.setText(messageBean.getExtData().getProductName());
        }
        // The label text and the message body are joined with no separator.
        alarmMessage.setText(getResources().getString(R.string.my_message_detail_content) +messageBean.getBody());
        //时间戳到格式化
        String time =""+ TimeUtil.timeBeijingZoon(messageBean.getGmtModified());
        // The converted time is made into a string because TimeStamp2Date takes a string, then
        // formatted with this pattern.
        createTime.setText(TimeUtil.TimeStamp2Date(time,"yyyy.MM.dd HH:mm:ss",-1));

        }

    private void  refreshImg(MessageDetailPic pic){
        // Both branches use the no-image drawable as placeholder and error image.
        if(pic == null){
            Glide.with(this).load("")
                    .placeholder(R.drawable.hs_message_item_noimage)
                    .error(R.drawable.hs_message_item_noimage)
                    .into(hsMessageImg);
        }else{
            Glide.with(this).load(pic.getPicUrl()).placeholder(R.drawable.hs_message_item_noimage).error(R.drawable.hs_message_item_noimage).into(hsMessageImg);
        }

    }

    private void initView() {
        // Callers must put a MessageBean under "selectMessage"; this method and initData use it
        // without a null check.
        messageBean = (MessageBean) getIntent().getSerializableExtra("selectMessage");
        messageTitle= (TitleView) findViewById(R.id.messageDetail);
        messageTitle.setRightImgVisibility(View.GONE);
        messageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageTitle.setTitle(messageBean.getTitle());
        hsMessageImg = (ImageView) findViewById(R.id.hs_picture_image);
        deviceName = (TextView) findViewById(R.id.devicename);
        alarmMessage = (TextView) findViewById(R.id.event_type);
        createTime = (TextView) findViewById(R.id.event_time);
    }
}
