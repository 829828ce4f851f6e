/* Stand-in for the Aliyun IoT SDK's Router (not served by any registry): opens a page by url. A url
 * opens the app's own Activity that declares it (ACTION_VIEW on that url); a page name without a
 * scheme, such as "page/scan", is the url "link://router/page/scan". When no Activity declares the
 * url, the call is logged and nothing is shown. */
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public final class Router {

    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public boolean toUrl(Context context, String url) {
        return toUrl(context, url, null);
    }

    public boolean toUrl(Context context, String url, Bundle bundle) {
        Intent intent = resolve(context, url, bundle);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public boolean toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        Intent intent = resolve(activity, url, bundle);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    private Intent resolve(Context context, String url, Bundle bundle) {
        if (context == null || url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("link://router/" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.w(TAG, "no page for url " + url);
            return null;
        }
        return intent;
    }
}
