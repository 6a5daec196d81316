/*
 * Shows cloud objects in the caller's layout and starts playback on click. A click at a position
 * under five, or at any position in debug mode, matches the flag set in onBindViewHolder. Such a
 * click sends the whole list and the clicked index to the playback service, but only when the
 * network is available; other positions open the go-pro dialog instead.
 */
package app.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.melnotec.service.CloudObject;
import com.melnotec.viewholder.CloudObjectViewHolder;

import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

public class CloudListAdapter extends CloudBaseAdapter<CloudObject, CloudObjectViewHolder<CloudObject>> {

    private final int layoutId;

    public CloudListAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    public CloudObjectViewHolder<CloudObject> onCreateViewHolder(ViewGroup parent, int viewType) {
        final CloudObjectViewHolder<CloudObject> holder = new CloudObjectViewHolder<>(inflater.inflate(this.layoutId, parent, false), context );
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        return holder;
    }

    private void onItemClicked(final CloudObjectViewHolder holder, final View v) {

        int pos = holder.getAdapterPosition();

        if(LiquidApplication.debugEnabled || pos < 5) {
            try {

                if(MediaRepository.getInstance().dataCache.isNetworkAvailable(context)){
                    // The full list is passed, and pos selects the entry within it.
                    CloudObject[] cloudArray = items.toArray(new CloudObject[0]);
                    MainActivity.playbackService.setCloudList(cloudArray);
                    MainActivity.playbackService.setSoundCloudId(pos);
                }

            } catch (RemoteException e) {
                // A failed remote call is only printed, and the click then has no effect.
                e.printStackTrace();
            }
        } else {
            MediaRepository.getInstance().showGoProDialog(context);
        }
    }
}
