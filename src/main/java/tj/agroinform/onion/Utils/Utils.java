/*
 * Instance helpers that check for an active connected network and delete a file tree depth first.
 */
package tj.agroinform.onion.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {
    public boolean isConnectionOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void deleteRecursive(File fileOrDirectory) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because a folder still holding files cannot be deleted, and delete results are ignored.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
