/*
 * Reuses the whole event video screen and changes only where the camera's iotId and name come
 * from: SkipActivityManager's extra keys instead of the plain ones.
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import com.aliyun.iot.ilop.herospeed.page.base.SkipActivityManager;

/**
 * The event videos of one camera, as EventVideoActivity, opened through
 * SkipActivityManager.startNewEventVideoActivity: the camera comes in the extras
 * INTENT_IOT_ID ("intent_iot_id") and INTENT_NICK_NAME ("intent_nick_name").
 */
public class NewEventVideoActivity extends EventVideoActivity {

    @Override
    protected String readIotId() {
        return getIntent().getStringExtra(SkipActivityManager.INTENT_IOT_ID);
    }

    @Override
    protected String readName() {
        return getIntent().getStringExtra(SkipActivityManager.INTENT_NICK_NAME);
    }
}
