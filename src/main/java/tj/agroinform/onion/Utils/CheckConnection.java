/*
 * Runs in the background: it checks Utils.isConnectionOn, then tries a TCP connection to the
 * backend host on port 80 within five seconds. The result goes to the consumer on the UI thread.
 * The constructor starts the task itself, so creating an instance performs the whole check.
 */
package tj.agroinform.onion.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class CheckConnection extends AsyncTask<Void, Void, Boolean> {
    Context mContext;
    private CheckConnection.Consumer mConsumer;

    public CheckConnection(Context context, CheckConnection.Consumer consumer) {
        mContext = context;
        mConsumer = consumer;
        this.execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            boolean isInetReachable = new Utils().isConnectionOn(mContext);
            if (isInetReachable) {
                // Probe the server with a plain TCP connection
                Socket sock = new Socket();
                SocketAddress sockaddr = new InetSocketAddress("backend.example", 80);

                // The timeout is 5000 ms. A timeout or a refused connection raises IOException,
                // and the check then reports false.
                sock.connect(sockaddr, 5000);
                sock.close();

                return true;
            }
            return false;
        } catch (IOException e) {
            Log.d("CheckConnection", "doInBackground: " + e.getLocalizedMessage());
            return false;
        }
    }

    protected void onPostExecute(Boolean isReachable) {
        mConsumer.accept(isReachable);
    }

    public interface Consumer {
        void accept(Boolean isInternetAvailable);
    }
}
