package co.ronash.pushe.action.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionFactory;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.List;

public class IntentAction extends Action{

    protected String mAction;
    protected String mData;
    protected List<String> mCategories;
    protected List<String> mResolvers;
    protected String mPackage;

    @Override
    public void execute(Context context){

        Intent intent = new Intent();

        if(mAction != null && !mAction.isEmpty()){
            intent.setAction(mAction);
        }

        if(mCategories != null && mCategories.size() > 0){
            for (int i=0; i<mCategories.size(); i++){
                intent.addCategory(mCategories.get(i));
            }
        }

        if(mData != null){
            intent.setData(Uri.parse(mData));
        }

        if(mPackage != null && appInstalled(mPackage, context)){
            intent.setPackage(mPackage);
        }

        setIntentResolver(context, intent);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
        }else{
            Logger.warning(""
                    , new LogData(""
                                , mAction
                                , ""
                                , mData
                                , ""
                                , String.valueOf(mCategories)
                                )
                    );
        }

    }

    private boolean appInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setIntentResolver(Context context, Intent intent) {

        if(mResolvers == null || mResolvers.isEmpty()){
            return;
        }

        for(String resolver: mResolvers){
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfos) {
                if(info.activityInfo.applicationInfo.packageName.equals(resolver)){
                    ActivityInfo activityInfo = info.activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    intent.setComponent(name);
                    return;
                }
            }
        }
    }

    @Override
    public ActionType getActionType() {
        return ActionType.INTENT;
    }

    @Override
    public Pack toPack() {
        Pack packed = super.toPack();
        if(mAction != null){
            packed.putString(Constants.getVal(""), mAction);
        }

        if(mData != null){
            packed.putString(Constants.getVal(""), mData);
        }

        if(mCategories != null){
            ListPack categories = new ListPack(mCategories);
            packed.putListPack(Constants.getVal(""), categories);
        }

        if(mResolvers != null){
            ListPack resolvers = new ListPack(mResolvers);
            packed.putListPack(Constants.getVal(""), resolvers);
        }

        if(mPackage != null && !mPackage.isEmpty()){
            packed.putString(Constants.getVal(""), mPackage);
        }

        return packed;

    }

    public static class Factory extends ActionFactory{
        @Override
        public Action buildAction(Pack acData) {
            IntentAction action = new IntentAction();
            action.mAction = acData.getString(Constants.getVal(""), null);
            action.mData = acData.getString(Constants.getVal(""), null);
            ListPack categoriesPack = acData.getListPack(Constants.getVal(""), null);
            if(categoriesPack != null){
                action.mCategories = new ArrayList<>();
                for(int i=0; i<categoriesPack.size(); i++){
                    action.mCategories.add(categoriesPack.getString(i));
                }
            }
            try {
                ListPack resolversPack = acData.getListPack(Constants.getVal(""), null);
                if (resolversPack != null) {
                    action.mResolvers = new ArrayList<>();
                    for (int i = 0; i < resolversPack.size(); i++) {
                        action.mResolvers.add(resolversPack.getString(i));
                    }
                }
            } catch (ClassCastException e) {
                // resolvers may also arrive as a single string
                String resolver = acData.getString(Constants.getVal(""), null);
                if (resolver != null) {
                    action.mResolvers = new ArrayList<>();
                    action.mResolvers.add(resolver);
                }
            }
            return action;
        }
    }
}
