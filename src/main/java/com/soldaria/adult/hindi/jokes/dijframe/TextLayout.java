package com.soldaria.adult.hindi.jokes.dijframe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Text layer. The colour control steps the text through a few colours; the font control opens
 * FontDialogFragment, and this layer, as the dialog's listener, applies the font picked there.
 */
public class TextLayout extends BaseImageLayout implements FontDialogFragment.OnFontSelectedListener {
    private static final int[] TEXT_COLORS = {Color.RED, Color.WHITE, Color.BLACK, Color.YELLOW, Color.GREEN, Color.BLUE};
    private TextView textView;
    private int colorIndex;
    private FontDialogFragment fontDialog;

    /**
     * The context has to be an Activity, whose fragment manager shows the font dialog.
     */
    public TextLayout(Context context) {
        super(context);
        getImageViewColor().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorIndex = (colorIndex + 1) % TEXT_COLORS.length;
                textView.setTextColor(TEXT_COLORS[colorIndex]);
            }
        });
        getImageViewFont().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontDialog = FontDialogFragment.newInstance(1);
                fontDialog.setListener(TextLayout.this);
                fontDialog.show(((Activity) getContext()).getFragmentManager(), "fragment_font_dialog");
            }
        });
    }

    /**
     * Runs from the BaseImageLayout constructor, before this class's field initialisers, so
     * textView has none (one would run afterwards and drop the view). The side padding keeps the
     * corner controls off the text.
     */
    @Override
    public View getMainView() {
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextSize(24);
            textView.setTextColor(TEXT_COLORS[0]);
            textView.setPadding(controlSize, 0, controlSize, 0);
        }
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextViewControlItemsHidden(boolean hidden) {
        setImageViewControlItemsHidden(hidden);
    }

    /**
     * fontPath is the asset path the dialog lists. The dialog closes once the font is applied.
     */
    @Override
    public void onFontSelected(String fontPath) {
        FontAdapter.applyFont(getContext(), textView, fontPath);
        fontDialog.dismiss();
    }
}
