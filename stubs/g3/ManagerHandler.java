// Stand-in for Google Play services' API manager handler: message 4 runs a queued API call.
package g3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import w2.ApiCallMessage;

public final class ManagerHandler extends Handler {
    public ManagerHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4) {
            ApiCallMessage message = (ApiCallMessage) msg.obj;
            message.taskCall.run(message.client);
        }
    }
}
