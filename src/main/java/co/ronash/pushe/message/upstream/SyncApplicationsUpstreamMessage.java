/*
 * Upstream message of type SYNC_APPS that carries a list of ApplicationDetails. toPack turns each
 * entry into a Pack inside a ListPack added to the base pack. The pack-based Factory reverses this
 * with ApplicationDetails.fromPack, and the other factory takes a ready-made list.
 */
package co.ronash.pushe.message.upstream;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.device.ApplicationDetails;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.List;

public class SyncApplicationsUpstreamMessage extends UpstreamMessage {
    private List<ApplicationDetails> mApplicationList;

    public List<ApplicationDetails> getApplicationList() {
        return mApplicationList;
    }

    public void setApplicationList(List<ApplicationDetails> applicationList) {
        this.mApplicationList = applicationList;
    }

    @Override
    public Pack toPack() {
        ListPack listPack = new ListPack();
        // A null list is written as an empty ListPack, so the list key is always present in the
        // output.
        if (mApplicationList != null) {
            for (ApplicationDetails item : mApplicationList) {
                listPack.addPack(item.toPack());
            }
        }
        Pack pack = super.toPack();
        pack.putListPack(Constants.getVal(""), listPack);
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.SYNC_APPS;
    }

    public static class Factory extends UpstreamMessageFactory {
        @Override
        public UpstreamMessage buildMessage(Pack ps) {
            SyncApplicationsUpstreamMessage message = new SyncApplicationsUpstreamMessage();
            populateMessage(message, ps);
            // A missing list leaves mApplicationList null, while an empty one gives an empty list;
            // so a message built with a null list comes back from a round trip with an empty list.
            ListPack listPack = ps.getListPack(Constants.getVal(""), null);
            if (listPack != null) {
                List<ApplicationDetails> applicationDetails = new ArrayList<>();
                // Entries are restored in their stored order, one ApplicationDetails per nested
                // pack.
                for (int i = 0; i < listPack.size(); i++)
                    applicationDetails.add(ApplicationDetails.fromPack(listPack.getPack(i)));
                message.setApplicationList(applicationDetails);
            }
            return message;
        }

        public SyncApplicationsUpstreamMessage buildMessage(Context context,
                                                            List<ApplicationDetails> applicationList) {
            SyncApplicationsUpstreamMessage message = new SyncApplicationsUpstreamMessage();
            populateMessage(message);
            message.setApplicationList(applicationList);
            return message;
        }
    }
}
