package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaria.adult.hindi.jokes.R;

import java.util.ArrayList;

/**
 * Shows the image addresses received in its arguments as a vertical list of sticker cards and
 * passes the tapped one to the host.
 */
public class ImageListFragment extends Fragment {
    private OnImageSelectedListener listener;
    private ArrayList<String> urls;

    /**
     * The list travels in the arguments Bundle and is read back in onCreate. category is not kept:
     * StickerAdapter reports the tapped card's position as the category.
     */
    public static ImageListFragment newInstance(int category, ArrayList<String> urls) {
        ImageListFragment imageListFragment = new ImageListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("url-list", urls);
        imageListFragment.setArguments(args);
        return imageListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            urls = getArguments().getStringArrayList("url-list");
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardselection_list, container, false);
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new StickerAdapter(getActivity(), urls, listener));
        }
        return view;
    }

    /**
     * The host context must implement OnImageSelectedListener; otherwise attaching fails at once
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnImageSelectedListener) {
            listener = (OnImageSelectedListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnImageSelectedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(String url, int category);
    }
}
