package com.fennolor.gallery.fileops;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileTransfer {

   private final Context context;
   private final FileStats stats;
   private TransferListener listener;

   /**
    * The copy task starts once the caller's current step, which sets the listener, is done.
    * Bundle keys must match those read in doInBackground.
    */
   public FileTransfer(Context context, String destination, ArrayList<String> files, boolean moved) {
      this.context = context;
      this.stats = new FileStats();
      Bundle bundle = new Bundle();
      bundle.putBoolean("move", moved);
      bundle.putString("FILE2", destination);
      bundle.putStringArrayList("files", files);
      new Handler(Looper.getMainLooper()).post(() -> (new CopyTask()).execute(bundle));
   }

   /**
    * Progress calls come from the worker thread with completed false. One final call comes with
    * null files, the number of items that failed as itemCount, other counts zero and completed
    * true.
    */
   public void transfer(File source, File target, int itemCount, int index, long totalSize, long copiedBytes, boolean moved, boolean completed) {
      this.listener.onTransferred(source, target, itemCount, index, totalSize, copiedBytes, moved, completed);
   }

   public void setListener(FileTransfer.TransferListener listener) {
      this.listener = listener;
   }

   public class CopyTask extends AsyncTask<Bundle, Void, Integer> {

      private String destination;
      private boolean move;
      ArrayList<String> files;
      private FileTransfer.CopyTask.CopyWorker worker;
      String tag;

      protected Integer doInBackground(Bundle... params) {
         this.destination = params[0].getString("FILE2");
         this.files = params[0].getStringArrayList("files");
         this.move = params[0].getBoolean("move");
         this.worker = FileTransfer.CopyTask.this.new CopyWorker();
         this.worker.copyAll(this.files, this.destination, this.move);
         return this.worker.failedFiles.size();
      }

      /**
       * Runs on the UI thread after every item has been tried, and sends the single completion
       * call with the count of failed items.
       */
      public void onPostExecute(Integer result) {
         System.out.println(">>>> copying...." + this.tag + "::::");
         FileTransfer.this.transfer(null, null, result, 0, 0L, 0L, this.move, true);
      }

      class CopyWorker {

         long totalSize = 0L;
         long copiedBytes = 0L;
         private int itemCount = 0;
         boolean copyFlag;
         ArrayList<File> failedFiles;
         /**
          * Half-second units, so a nanoTime of 1,500,000,000 gives 3.
          */
         long startTime = System.nanoTime() / 500000000L;


         CopyWorker() {
            this.failedFiles = new ArrayList();
         }

         /**
          * Only a file or a directory copied into an existing directory does anything; other pairs
          * return quietly, and a file whose target is itself is added to failedFiles. Any exception
          * here is logged and the source is added to failedFiles rather than thrown.
          */
         private void copyFile(File sourceFile, File destFolder, int index, boolean move) {
            FileInputStream fis = null;
            OutputStream fos = null;

            try {
               try {
                  File source = new File(sourceFile.getPath());
                  File target = new File(destFolder.getPath());
                  if(source.isFile() && target.isDirectory()) {
                     long fileSize = 0L;
                     // The substring keeps the leading slash: "/a/b/pic.jpg" into "/dst" gives
                     // "/dst/pic.jpg". A source path with no "/" makes substring throw, which
                     // lands in the outer catch.
                     String targetPath = destFolder.getPath() + sourceFile.getPath().substring(sourceFile.getPath().lastIndexOf("/"), sourceFile.getPath().length());
                     fileSize = source.length();
                     // A file copied into its own folder would be its own target, emptied on
                     // opening before it is read.
                     if((new File(targetPath)).equals(source)) {
                        this.failedFiles.add(sourceFile);
                        return;
                     }

                     try {
                        fis = new FileInputStream(source.getPath());
                     } catch (FileNotFoundException notFound) {
                        notFound.printStackTrace();
                     }

                     try {
                        fos = FileHelper.getOutputStream(new File(targetPath), FileTransfer.this.context, (new File(targetPath)).length());
                     } catch (Exception ignored) {
                     }

                     // If either stream failed to open it is null here, and copyStream throws into
                     // a catch below.
                     this.copyStream(fis, fos, fileSize, index, source, move, destFolder);
                     return;
                  }

                  if(source.isDirectory() && target.isDirectory()) {
                     String[] children = null;

                     try {
                        children = source.list();
                     } catch (Exception listError) {
                        listError.printStackTrace();
                     }

                     String targetFolderPath = destFolder.getPath() + sourceFile.getPath().substring(sourceFile.getPath().lastIndexOf("/"), sourceFile.getPath().length());
                     // If list() returned null, this throws and the outer catch records the whole
                     // directory as failed.
                     int childCount = children.length;
                     File file = new File(targetFolderPath);
                     if(!file.exists()) {
                        FileHelper.mkdir(file, FileTransfer.this.context);
                     }

                     for(int i = 0; i < childCount; ++i) {
                        // Children keep the top-level item's index, so progress is reported per
                        // selected item, not per nested file.
                        this.copyFile(new File(sourceFile.getPath() + "/" + children[i]), file, index, move);
                     }

                     return;
                  }

                  if(!target.canWrite()) {
                     return;
                  }
               } catch (FileNotFoundException notFound) {
                  Log.e("FileNotFoundException", notFound.getMessage());
                  this.failedFiles.add(sourceFile);
               } catch (IOException ioError) {
                  Log.e("IOException", ioError.getMessage());
                  this.failedFiles.add(sourceFile);
               }
            } catch (Exception error) {
               Log.e("Copy", "streams null");
               this.failedFiles.add(sourceFile);
            } finally {
               // copyStream closes both on success; this closes them when it threw or never ran.
               try {
                  if(fis != null) fis.close();
                  if(fos != null) fos.close();
               } catch (IOException ignored) {
               }
            }

         }

         void copyStream(InputStream inputStream, OutputStream outputStream, long filesize, int index, File file, boolean move, File destPath) throws IOException {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            // A 60 KiB buffer, 61440 bytes.
            byte[] buf = new byte[61440];

            int len;
            while((len = bufferedInputStream.read(buf)) > 0) {
               bufferedOutputStream.write(buf, 0, len);
               // This accumulates across every file in the run so it can be compared with
               // totalSize.
               this.copiedBytes += (long)len;
               long t = System.nanoTime() / 500000000L;
               System.out.println(">>>>> copy time is:::" + t + ":::" + this.startTime);
            }

            String name = file.getName();
            // Makes the media index pick up the new copy.
            MediaScannerConnection.scanFile(FileTransfer.this.context, new String[]{destPath + "/" + name}, null, new MediaScannerConnection.OnScanCompletedListener() {
               public void onScanCompleted(String path, Uri uri) {
               }
            });
            try {
               // A listener exception is caught so it cannot abort the copy.
               FileTransfer.this.transfer(file, destPath, this.itemCount, index + 1, this.totalSize, this.copiedBytes, move, false);
            } catch (Exception listenerError) {
               listenerError.printStackTrace();
            }
            // Closing the buffered output flushes its last partial buffer before the raw stream is
            // closed.
            bufferedInputStream.close();
            bufferedOutputStream.close();
            inputStream.close();
            outputStream.close();

         }

         public void copyAll(ArrayList<String> paths, String destinationPath, boolean moved) {
            // Nothing is copied unless checkFolder returns 1.
            if(FileTransfer.this.stats.checkFolder(destinationPath, FileTransfer.this.context) == 1) {
               // Sizes are computed first so totalSize and itemCount are set before the first
               // progress call.
               this.computeSize(paths);
               int i = 0;

               while(i < paths.size()) {
                  try {
                     File file = new File(paths.get(i));
                     try {
                        File destPath = new File(destinationPath);
                        int failed = this.failedFiles.size();
                        this.copyFile(file, destPath, i, moved);
                        // A move is a copy followed by deleting the source, once the copy added
                        // nothing to failedFiles. The null listener means the deletion reports no
                        // progress.
                        if(moved && this.failedFiles.size() == failed) {
                           ArrayList sources = new ArrayList();
                           sources.add(paths.get(i));
                           (new FileDeleter(null)).deleteAll(sources);
                        }
                     } catch (Exception copyError) {
                        copyError.printStackTrace();
                        Log.e("Copy", "Got exception checkout");
                        this.failedFiles.add(file);
                        // An exception escaping one item stops the remaining items.
                        break;
                     }
                  } catch (Exception ignored) {
                  }

                  ++i;
               }
            }
         }

         long computeSize(ArrayList<String> paths) {
            // run() executes the size calculation on the calling thread
            (new Thread(new Runnable() {
               public void run() {
                  long total = 0L;

                  try {
                     for(int i = 0; i < paths.size(); ++i) {
                        String entry = paths.get(i);

                        File path = new File(paths.get(i));
                        total += path.isDirectory()?FileStats.getFolderSize(path):path.length();
                     }
                  } catch (Exception ignored) {
                  }

                  // If scanning throws part way, the sum of the paths read so far is still stored.
                  CopyWorker.this.totalSize = total;
                  CopyWorker.this.itemCount = paths.size();
                  CopyWorker.this.copyFlag = false;
               }
            })).run();
            return this.totalSize;
         }
      }

   }

   public interface TransferListener {

      void onTransferred(File source, File target, int itemCount, int index, long totalSize, long copiedBytes, boolean moved, boolean completed);
   }
}
