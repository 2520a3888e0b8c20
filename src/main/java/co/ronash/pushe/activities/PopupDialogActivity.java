package co.ronash.pushe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.network.ImageDownloader;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;

/**
 * Shows the dialog of a {@link co.ronash.pushe.action.actions.DialogAction}: the notification's
 * title, content and icon, and its buttons, each running its own action
 */
public class PopupDialogActivity extends Activity {
    // one dialog at a time: DialogAction opens none while it is set
    private static volatile boolean mDialogShowing = false;

    private AlertDialog mDialog;

    public static boolean isDialogShowing() {
        return mDialogShowing;
    }

    public static void setDialogShowing(boolean dialogShowing) {
        mDialogShowing = dialogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's extras hold the dialog's pack. Its title, message, icon and buttons are all
        // read from it.
        Pack data = PackBundler.bundleToPack(getIntent().getExtras());

        LinearLayout buttonsLayout = new LinearLayout(this);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        ListPack buttons = data.getListPack(Constants.getVal(""), null);
        // Without a button list the dialog shows only its title, message and icon.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                final Pack buttonPack = buttons.getPack(i);
                Button button = new Button(this);
                button.setText(buttonPack.getString(Constants.getVal(""), null));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A button without an action pack only closes the dialog.
                        executeAction(buttonPack.getPack(Constants.getVal(""), null));
                        // Dismissing finishes the activity through the listener below, and
                        // onDestroy then clears the showing flag.
                        mDialog.dismiss();
                    }
                });
                buttonsLayout.addView(button);
            }
        }

        mDialog = new AlertDialog.Builder(this)
                .setTitle(data.getString(Constants.getVal(""), null))
                .setMessage(data.getString(Constants.getVal(""), null))
                .setView(buttonsLayout)
                .create();
        // A dialog closed by back or by a touch outside also ends the activity, so no empty
        // activity stays on screen.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
        showIcon(data.getString(Constants.getVal(""), null));
    }

    @Override
    protected void onDestroy() {
        // Cleared here rather than on dismiss, so the flag also drops when the system destroys the
        // activity.
        setDialogShowing(false);
        super.onDestroy();
    }

    /**
     * Runs a button's action, as NotificationHandleTask runs a notification's
     */
    private void executeAction(Pack actionPack) {
        if (actionPack == null)
            return;
        ActionType actionType = ActionType.fromCode(actionPack.getString(Constants.getVal(""), null));
        // An action with an unknown code is ignored.
        if (actionType != null)
            actionType.getFactory().buildAction(actionPack).execute(this);
    }

    /**
     * Downloads the icon off the main thread and puts it in the dialog
     */
    private void showIcon(final String iconUrl) {
        if (iconUrl == null || iconUrl.isEmpty())
            return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return new ImageDownloader().downloadImage(iconUrl);
            }

            @Override
            protected void onPostExecute(Bitmap icon) {
                // A failed download leaves the dialog without an icon.
                if (icon != null)
                    mDialog.setIcon(new BitmapDrawable(getResources(), icon));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
