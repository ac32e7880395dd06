/*
 * Shows only the message-center layout; it adds no views, data or events of its own.
 */
package com.obdetec.kindling.activity.mine;

import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;

//消息中心
public class MessageCenterActivity extends KindlingActivity {

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_message_center;
    }
}
