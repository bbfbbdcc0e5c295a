/*
 * Binds a mixed list into one row layout with a title and a subtitle, picking the text from each
 * element's runtime type. An element of any other type leaves the recycled row's old text in
 * place. updateData swaps in a whole new list and live flag, then redraws every row. Every click
 * goes to one listener, which receives the clicked object, the current list and the row's adapter
 * position.
 */
package lannotra.videotube.playing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

import lannotra.videotube.playing.R;
import lannotra.videotube.playing.model.Item;
import lannotra.videotube.playing.model.VideoItem;

/** One list for every tab: online videos (Item), downloaded files (VideoItem) and native ads. */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {
    private List<Object> mListData;
    private final Context context;
    /**
     * Applies to every Item row of the current list; only updateData sets it, so the constructor's
     * list starts as not live.
     */
    private boolean isLive;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * mListData is the adapter's own current list, so the receiver can index into it with
         * position, for example to hand the list and index to a player.
         */
        void onItemClick(View view, Object obj, List<Object> mListData, int position);
    }

    public VideosAdapter(List<Object> mListData, Context context) {
        this.mListData = mListData;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows another list; isLive marks its videos as live. */
    public void updateData(List<Object> mListData, boolean isLive) {
        this.mListData = mListData;
        this.isLive = isLive;
        // Rebinds every row, since the new list may differ in both length and content.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object obj = mListData.get(position);
        if (obj instanceof Item) {
            Item.Snippet snippet = ((Item) obj).getSnippet();
            holder.title.setText(snippet.getTitle());
            // When live, the channel name is passed as the argument of the live_mark format
            // string.
            holder.subtitle.setText(isLive ? context.getString(R.string.live_mark, snippet.getChannelTitle()) : snippet.getChannelTitle());
        } else if (obj instanceof VideoItem) {
            holder.title.setText(((VideoItem) obj).getTITLE());
            holder.subtitle.setText(((VideoItem) obj).getDATA());
        } else if (obj instanceof NativeAd) {
            holder.title.setText(((NativeAd) obj).getHeadline());
            holder.subtitle.setText(R.string.ad_mark);
        }
        // The click handler is set again on each bind because holders are recycled. The listener
        // field is read at click time, so a listener set after binding still works. obj is the
        // element captured at bind time, while getAdapterPosition is read at click time and can be
        // -1 for a row being removed.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, obj, mListData, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
