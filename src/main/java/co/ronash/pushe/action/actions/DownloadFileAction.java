package co.ronash.pushe.action.actions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.ronash.pushe.Constants;
import co.ronash.pushe.R;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.provider.PusheProvider;
import co.ronash.pushe.util.IdGenerator;
import co.ronash.pushe.util.Pack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAction extends Action {

    private String downloadUrl;

    @Override
    public void execute(final Context context) {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.downloadFile(context, downloadUrl);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.DOWNLOAD;
    }

    @Override
    public Pack toPack() {
        Pack ret = super.toPack();
        ret.putString(Constants.getVal(""), downloadUrl);
        return ret;
    }

    public static class DownloadFile{

        private NotificationManager notificationManager;
        private int downloadNotifId;

        public void downloadFile(Context context, String download_url) {

            File new_file = new File(context.getFilesDir().getAbsolutePath() + "/temp.apk");

            try {
                if (new_file.exists()) {
                    new_file.delete();
                } else {
                    new_file.createNewFile();
                }

                try {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_file_download)
                            .setContentTitle("")
                            .setContentText("")
                            .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                            .setAutoCancel(false)
                            .setProgress(100, 10, true)
                            .setOngoing(true);

                    notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    downloadNotifId = IdGenerator.generateIntegerId();

                    notificationManager.notify(downloadNotifId, mBuilder.build());
                } catch (Exception ex) {
                    Logger.warning("Can't show download started notification. " + ex.getLocalizedMessage());
                }

                URL url = new URL(download_url);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setUseCaches(false);
                urlConnection.connect();

                // download the file
                InputStream input = new BufferedInputStream(urlConnection.getInputStream());

                byte data[] = new byte[1024];
                int count;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    FileOutputStream outputStream = context.openFileOutput("temp.apk", Context.MODE_PRIVATE);

                    while ((count = input.read(data)) > 0) {
                        outputStream.write(data, 0, count);
                    }

                    outputStream.close();
                    notificationManager.cancel(downloadNotifId);

                    File directory = new File(context.getFilesDir().getAbsolutePath());
                    File file = new File(directory, "temp.apk");

                    Uri apkURI = PusheProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".co.ronash.pushe.pusheprovider",
                            file);

                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent
                            .setData(apkURI)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);

                } else {

                    FileOutputStream outputStream = context.openFileOutput("temp.apk",
                            Context.MODE_WORLD_READABLE);

                    while ((count = input.read(data)) > 0) {
                        outputStream.write(data, 0, count);
                    }

                    outputStream.close();
                    notificationManager.cancel(downloadNotifId);

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new_file), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

            } catch (Exception e) {
                Logger.warning("Error in executing download action", e);
                if (notificationManager != null)
                    notificationManager.cancel(downloadNotifId);
            }
        }
    }

    public static class Factory extends ActionFactory {
        @Override
        public Action buildAction(Pack acData) {
            DownloadFileAction action = new DownloadFileAction();
            action.downloadUrl = acData.getString(Constants.getVal(""), "");
            return action;
        }
    }
}
