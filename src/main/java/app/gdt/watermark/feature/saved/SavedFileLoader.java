/*
 * Lists the files in DCIM/Watermark on external storage in a background AsyncTask. Each file is
 * wrapped as a NamedStamp of its path and last-modified time, and the list is delivered to the
 * listener on the main thread.
 */
package app.gdt.watermark.feature.saved;

import android.os.AsyncTask;
import android.os.Environment;

import app.gdt.watermark.model.NamedStamp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SavedFileLoader {
  private SavedListener listener;

  public void loadFiles() {
    new AsyncTask<Void, Void, ArrayList<NamedStamp>>() {

      @Override
      protected ArrayList<NamedStamp> doInBackground(Void... voids) {
        File targetDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Watermark");

        ArrayList<NamedStamp> files = new ArrayList<>();

        File[] listFiles = targetDirectory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that case yields
        // an empty list.
        if (listFiles != null) {
          // Walks the array from the end; SavedActivity re-sorts by date, so it does not rely on
          // this order.
          for (int i = listFiles.length - 1; i >= 0; i--) {
            File file = listFiles[i];
            file = new File(file.getPath());
            long dateTime = file.lastModified();
            Date d = new Date(dateTime);

            NamedStamp namedStamp = new NamedStamp(file.getPath(), d);
            files.add(namedStamp);
          }
        }

        return files;
      }

      @Override
      protected void onPostExecute(ArrayList<NamedStamp> namedStamps) {
        super.onPostExecute(namedStamps);
        // The listener must be set before loadFiles is called, since it is used here without a
        // check.
        listener.onFilesLoaded(namedStamps);
      }
    }.execute();
  }

  public void setListener(SavedListener listener) {
    this.listener = listener;
  }
}
