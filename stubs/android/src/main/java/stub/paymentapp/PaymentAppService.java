// STAND-IN for the status service of the separate payment app that the POS app binds to (its package and
// service name are the app's FlavorSpecificConstants.PAYMENT_LAUNCHER_PACKAGE_PROD and
// PhonePosStatusManager.PHONEPOS_SERVICE). Not that app and not derived from it: a Messenger service that
// answers every request (what 1 register, 2 unregister, 3 get status) with the
// terminal status in arg1: 0 (operational) when its OPI terminal accepts a connection on
// terminal.host:terminal.port (system properties, default localhost:20002), else 2 (not operational).
// A request of another kind is answered with 255 (general error).
package stub.paymentapp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PaymentAppService extends Service {

    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_GET_STATUS = 3;

    public static final int STATUS_OPERATIONAL = 0;
    public static final int STATUS_NOT_OPERATIONAL = 2;
    public static final int STATUS_GENERAL_ERROR = 255;

    private static final int CONNECT_TIMEOUT_MS = 500;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int status;
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                case MSG_UNREGISTER_CLIENT:
                case MSG_GET_STATUS:
                    status = terminalStatus();
                    break;
                default:
                    status = STATUS_GENERAL_ERROR;
            }
            reply(msg, status);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static int terminalStatus() {
        String host = System.getProperty("terminal.host", "localhost");
        int port = Integer.getInteger("terminal.port", 20002);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return STATUS_OPERATIONAL;
        } catch (IOException e) {
            return STATUS_NOT_OPERATIONAL;
        }
    }

    private static void reply(Message request, int status) {
        if (request.replyTo == null) return;
        Message answer = Message.obtain(null, request.what, status, 0);
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            // the client is gone; nothing to answer
        }
    }
}
