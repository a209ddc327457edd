/*
 * Lists font asset paths in a RecyclerView, drawing sample text in each font beside its path, and
 * reports the path of a tapped row to the listener. Binding loads the font from the app's assets
 * through the static applyFont helper. That helper stores the last loaded Typeface in a static
 * field shared by every instance.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.R;

/**
 * {@link RecyclerView.Adapter} that previews asset fonts and passes the selected one to the
 * specified {@link FontDialogFragment.OnFontSelectedListener}.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared across all adapters and calls; holds whichever font applyFont loaded most recently.
     */
    private static Typeface currentTypeface = null;
    private final String[] fonts;
    private final FontDialogFragment.OnFontSelectedListener listener;
    private final Context context;


    public FontAdapter(Context context, String[] fonts, FontDialogFragment.OnFontSelectedListener listener) {
        this.context = context;
        this.fonts = fonts;
        this.listener = listener;
    }

    /**
     * fontPath is relative to the assets folder. A new Typeface is created on every call, which
     * includes each row bind.
     */
    public static void applyFont(Context context, TextView textView,
                                 String fontPath) {
        currentTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                fontPath);
        textView.setTypeface(currentTypeface);
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dijfont, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder(
                (FontViewHolder) holder,
                position
        );
    }

    public void bindViewHolder(final FontViewHolder holder, int position) {
        // Placeholder text whose only job is to show the font's letter shapes.
        holder.sampleView.setText("Dummy");
        holder.nameView.setText(fonts[position]);

        // fonts[position] serves both as the displayed name and as the asset path loaded here.
        applyFont(context,holder.sampleView,fonts[position]);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // The name view holds fonts[position], so tapping the row bound to position 2
                    // passes fonts[2], the asset path, to the listener.
                    listener.onFontSelected(holder.nameView.getText().toString());
                }
            }
        });
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView sampleView;
        public final TextView nameView;

        public FontViewHolder(View view) {
            super(view);
            root = view;
            nameView = (TextView) view.findViewById(R.id.id);
            sampleView = (TextView) view.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Adds the sample text to the default description for debugging output.
            return super.toString() + " '" + sampleView.getText() + "'";
        }
    }
}
