/*
 * Checks connectivity by opening a TCP connection to the backend host on port 80 in the
 * background, then hands the true or false result to a callback on the UI thread.
 */
package tj.agroinform.onion;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    private Consumer mConsumer;

    public interface Consumer { Boolean accept(Boolean internet); }

    public InternetCheck(Consumer consumer) {
        mConsumer = consumer;
        // The task starts as soon as it is constructed, so callers only create it and never call
        // execute.
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress("app-backend.example", 80);

            // Waits at most 10000 ms; a timeout, an unresolved host or a refused connection all
            // throw IOException and yield false.
            socket.connect(socketAddress, 10000);
            socket.close();
            return true;
        } catch(IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean internet) {
        // Runs on the UI thread; the Boolean that the Consumer returns is ignored.
        mConsumer.accept(internet);
    }
}
