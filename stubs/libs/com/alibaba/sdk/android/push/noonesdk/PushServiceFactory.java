// Stand-in for the Alibaba push SDK's PushServiceFactory: hands out the one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    /** A new application instance (as a test host makes) gets a new service; the old one stops. */
    public static synchronized void init(Context context) {
        if (service != null) {
            service.stop();
        }
        service = new CloudPushService(context.getApplicationContext());
    }

    /** init must have run first. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
