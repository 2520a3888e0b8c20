package co.ronash.pushe.action.actions;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.util.Pack;

public class DownloadAndWebviewAction extends Action {

    private String webUrl;
    private String downloadUrl;

    @Override
    public void execute(Context context) {

        Intent i = new Intent(context, WebviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        i.putExtra(Constants.getVal(""), webUrl);
        i.setAction(Constants.getVal(""));

        context.startActivity(i);

        DownloadFileAction.DownloadFile downloadFile = new DownloadFileAction.DownloadFile();
        downloadFile.downloadFile(context, downloadUrl);

    }

    @Override
    public ActionType getActionType() {
        return ActionType.DOWNLOAD_AND_WEBVIEW;
    }

    @Override
    public Pack toPack(){
        Pack ret = super.toPack();
        ret.putString(Constants.getVal(""), webUrl);
        ret.putString(Constants.getVal(""), downloadUrl);
        return ret;
    }

    public static class Factory extends ActionFactory{
        @Override
        public Action buildAction(Pack acData) {
            DownloadAndWebviewAction action = new DownloadAndWebviewAction();
            action.webUrl = acData.getString(Constants.getVal(""), "");
            action.downloadUrl = acData.getString(Constants.getVal(""), "");
            return action;
        }
    }
}
