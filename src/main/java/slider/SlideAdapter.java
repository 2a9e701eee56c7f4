/*
 * Feeds a RecyclerView one slide_item row per drawable resource id in the list. Each time a
 * position is bound, that id is set on the row's image.
 */
package slider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The image slides of the plans screen, one drawable each.
 */
public class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideHolder> {

    private final List<Integer> slides;

    /**
     * The context is not kept; rows are inflated from the parent's context instead.
     */
    public SlideAdapter(Context context, List<Integer> slides) {
        this.slides = slides;
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlideHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SlideHolder holder, int position) {
        // The Integer is auto-unboxed for setImageResource, so a null entry would throw
        // NullPointerException.
        holder.image.setImageResource(slides.get(position));
    }

    /**
     * Finds slide_image once per inflated row, so each bind only swaps the resource.
     */
    static class SlideHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SlideHolder(View view) {
            super(view);
            image = view.findViewById(R.id.slide_image);
        }
    }
}
