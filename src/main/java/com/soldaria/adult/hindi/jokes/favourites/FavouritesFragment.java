/*
 * Shows the user's bookmarked jokes one at a time on a card, loading them in onCreate from
 * BookmarkDbHelper: either all of them, or a query driven by the string passed to newInstance. The
 * next and previous buttons move the shared position index over the shared jokes list; next wraps
 * around and previous stops at the first joke. A menu button fans out three more buttons that
 * delete the current bookmark or send its text to other apps. showFabMenu and hideFabMenu move
 * those buttons by relative margin changes, so the fabMenuOpen flag must stay in step with them.
 * onAttach requires the host to implement the listener, and onCreate must load the list and
 * animations before onCreateView shows the first joke.
 */
package com.soldaria.adult.hindi.jokes.favourites;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaria.adult.hindi.jokes.BookmarkDbHelper;
import com.soldaria.adult.hindi.jokes.Joke;
import com.soldaria.adult.hindi.jokes.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FavouritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavouritesFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the filter and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    TextView messageView, counterView;
    /**
     * Index into jokes of the joke on screen; it is a field, so a recreated view opens on the same
     * joke.
     */
    int position = 0;
    CardView cardView;
    FloatingActionButton nextButton, previousButton, menuButton, shareButton, whatsappButton, deleteButton;
    private String filter;
    private OnFragmentInteractionListener listener;
    /**
     * True while the three menu buttons are fanned out; each handler checks or resets it so that
     * show and hide calls alternate.
     */
    private boolean fabMenuOpen = false;
    private BookmarkDbHelper database;
    /**
     * Stays null if the first query throws; the click handlers and showJoke catch the resulting
     * exceptions.
     */
    private ArrayList<Joke> jokes;
    Animation fab1ShowAnim, fab1HideAnim, fab2ShowAnim, fab2HideAnim, fab3ShowAnim, fab3HideAnim;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    /**
     * Reverses showFabMenu by subtracting the same multiples of each button's current size. For
     * example, a 56-pixel delete button loses (int)(56*1.7)=95 of right margin and
     * (int)(56*0.25)=14 of bottom margin. The buttons only return to their start when this call
     * follows a show call and their sizes have not changed in between.
     */
    private void hideFabMenu(){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deleteButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (deleteButton.getWidth() * 1.7);
        layoutParams.bottomMargin -= (int) (deleteButton.getHeight() * 0.25);
        deleteButton.setLayoutParams(layoutParams);
        deleteButton.startAnimation(fab1HideAnim);
        // A hidden button stops taking clicks, so its handler can only run while the menu is open.
        deleteButton.setClickable(false);

        layoutParams = (FrameLayout.LayoutParams) whatsappButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (whatsappButton.getWidth() * 1.5);
        layoutParams.bottomMargin -= (int) (whatsappButton.getHeight() * 1.5);
        whatsappButton.setLayoutParams(layoutParams);
        whatsappButton.startAnimation(fab2HideAnim);
        whatsappButton.setClickable(false);

        layoutParams = (FrameLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.rightMargin -= (int) (shareButton.getWidth() * 0.25);
        layoutParams.bottomMargin -= (int) (shareButton.getHeight() * 1.7);
        shareButton.setLayoutParams(layoutParams);
        shareButton.startAnimation(fab3HideAnim);
        shareButton.setClickable(false);
    }

    /**
     * If the query fails, the trace is printed and jokes keeps its previous list.
     */
    private void loadAllJokes(){
        try {
            jokes = (ArrayList<Joke>) database.getTextBookmarks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Filter value.
     * @return A new instance of fragment FavouritesFragment.
     */
    public static FavouritesFragment newInstance(String param1) {
        // Storing the filter in the arguments lets the framework restore it when it recreates the
        // fragment.
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves each button by a different multiple of its own size: delete mostly along the right
     * margin (1.7 width, 0.25 height), the second button diagonally (1.5 of each), and share
     * mostly along the bottom margin (0.25 width, 1.7 height). Sizes are read at call time, so the
     * buttons must already be laid out.
     */
    private void showFabMenu(){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deleteButton.getLayoutParams();
        layoutParams.rightMargin += (int) (deleteButton.getWidth() * 1.7);
        layoutParams.bottomMargin += (int) (deleteButton.getHeight() * 0.25);
        deleteButton.setLayoutParams(layoutParams);
        deleteButton.startAnimation(fab1ShowAnim);
        deleteButton.setClickable(true);

        layoutParams = (FrameLayout.LayoutParams) whatsappButton.getLayoutParams();
        layoutParams.rightMargin += (int) (whatsappButton.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (whatsappButton.getHeight() * 1.5);
        whatsappButton.setLayoutParams(layoutParams);
        whatsappButton.startAnimation(fab2ShowAnim);
        whatsappButton.setClickable(true);

        layoutParams = (FrameLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.rightMargin += (int) (shareButton.getWidth() * 0.25);
        layoutParams.bottomMargin += (int) (shareButton.getHeight() * 1.7);
        shareButton.setLayoutParams(layoutParams);
        shareButton.startAnimation(fab3ShowAnim);
        shareButton.setClickable(true);
    }

    /**
     * Precondition: pos is a valid index whenever the list is not empty. An empty list shows the
     * notice string instead, and a null list throws inside the try, which is caught here.
     */
    private void showJoke(int pos){
        try {
            // On an empty list a notice is shown and the counter is cleared.
            if(jokes.size() > 0){
                updateCounter(pos);
                messageView.setText(jokes.get(pos).getTitle());
            }else{
                messageView.setText(R.string.alert_favourite_availability);
                counterView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFilteredJokes(String filter){
        try {
            jokes = (ArrayList<Joke>) database.getTextBookmarksByDesc(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a 1-based count: position 0 in a list of 5 reads "1 of 5".
     */
    private void updateCounter(int position){
        counterView.setText((position+1)+" of "+jokes.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dij_msg, container, false);
        // A new view starts with its menu buttons in place, so the menu starts closed.
        fabMenuOpen = false;

        messageView = (TextView) view.findViewById(R.id.textViewMessage);
        cardView = (CardView) view.findViewById(R.id.card_view);
        counterView = (TextView) view.findViewById(R.id.textViewCounter);
        nextButton = (FloatingActionButton) view.findViewById(R.id.fabRight);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before moving to another joke so that the flag and the margins
                // stay in step.
                if(fabMenuOpen){
                    hideFabMenu();
                    fabMenuOpen = false;
                }

                Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                        R.anim.swipe_up_right);
                cardView.startAnimation(slideUp);

                try {
                    // Wraps at the end: at position 4 of 5 the next press goes to 0. On an empty
                    // list size-1 is -1, so position resets to 0 and showJoke shows the notice.
                    if(position< jokes.size()-1){
                        position++;
                    }else{
                        position = 0;
                    }
                    showJoke(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        previousButton = (FloatingActionButton) view.findViewById(R.id.fabLeft);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fabMenuOpen){
                    hideFabMenu();
                    fabMenuOpen = false;
                }
                Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                        R.anim.swipe_up_left);
                cardView.startAnimation(slideUp);

                try {
                    // Unlike next, previous does not wrap; at the first joke it stays at 0.
                    if(position >0){
                        position--;
                    }else{
                        position = 0;
                    }
                    showJoke(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // These handlers read jokes and position when clicked, not when registered, so they always
        // act on the joke currently shown.
        deleteButton = (FloatingActionButton) view.findViewById(R.id.fab_1);
        whatsappButton = (FloatingActionButton) view.findViewById(R.id.fab_2);
        shareButton = (FloatingActionButton) view.findViewById(R.id.fab_3);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides without checking the flag, because this button can only be clicked while
                // the menu is open.
                hideFabMenu();
                fabMenuOpen = false;
                try {
                    // Deletes only if a bookmark with this title still exists. The list is then
                    // reloaded with the same filter choice that onCreate used.
                    if (database.countByTitle(jokes.get(position).getTitle()) > 0) {
                        database.deleteBookmark(jokes.get(position));
                        if (TextUtils.isEmpty(filter)) {
                            loadAllJokes();
                        } else {
                            loadFilteredJokes(filter);
                        }

                        // The joke after the deleted one has moved into its slot, so step back one
                        // first.
                        position--;
                        // Stepping back and then forward keeps the same index in most cases.
                        // Deleting index 2 of 5 leaves 4: position 1 < 3, so it returns to 2,
                        // which now holds the next joke. Deleting the last, index 4 of 5: position
                        // 3 is not < 3, so it wraps to 0. Deleting the only joke: -1 is not < -1,
                        // so position becomes 0 and the notice is shown.
                        if (position < jokes.size() - 1) {
                            position++;
                        } else {
                            position = 0;
                        }

                        Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                                R.anim.swipe_up_right);
                        cardView.startAnimation(slideUp);
                        showJoke(position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabMenu();
                fabMenuOpen = false;
                try {
                    // Nothing is sent when the title is empty. The text is the title, three
                    // newlines and then a fixed store link.
                    if(!TextUtils.isEmpty(jokes.get(position).getTitle())) {
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        // The package restriction limits the send to one messaging app; the
                        // chooser still wraps the intent.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, jokes.get(position).getTitle().concat("\n\n\n").concat("https://play.google.com/store/apps/developer?id=Example+Developer"));
                        startActivity(Intent.createChooser(whatsappIntent, "Share via"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabMenu();
                fabMenuOpen = false;
                try {
                    if(!TextUtils.isEmpty(jokes.get(position).getTitle())) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The subject is set but left empty; only EXTRA_TEXT carries the joke.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, jokes.get(position).getTitle().concat("\n\n\n").concat("https://play.google.com/store/apps/developer?id=Example+Developer"));
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        menuButton = (FloatingActionButton) view.findViewById(R.id.fabShare);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opening the menu notifies the host, and it passes a null Uri.
                if(!fabMenuOpen){
                    showFabMenu();
                    notifyInteraction(null);
                    fabMenuOpen = true;
                }else{
                    hideFabMenu();
                    fabMenuOpen = false;
                }
            }
        });

        // Shows the joke at the saved position, or the notice when no bookmarks matched.
        showJoke(position);

        return view;
    }

    /**
     * Does nothing while the fragment is detached, because onDetach clears the listener.
     */
    public void notifyInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getActivity is non-null here.
        database = new BookmarkDbHelper(getActivity());
        if (getArguments() != null) {
            filter = getArguments().getString(ARG_PARAM1);
        }

        // A missing or empty filter loads every bookmark; otherwise the filtered query is used.
        // The delete handler repeats this same choice.
        if(TextUtils.isEmpty(filter)){
            loadAllJokes();
        }else{
            loadFilteredJokes(filter);
        }


        // Loaded once per fragment with the application context and reused by every show and hide,
        // which are matched pairs for each of the three buttons.
        fab1ShowAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab1_show);
        fab1HideAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab1_hide);

        fab2ShowAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab2_show);
        fab2HideAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab2_hide);

        fab3ShowAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab3_show);
        fab3HideAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fab3_hide);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a later notifyInteraction does not reach the detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from this fragment only when the menu opens, and always with null.
         */
        void onFragmentInteraction(Uri uri);
    }
}
