/*
 * Shows the user's saved bookmarks in a list, lets them filter it by highlight colour, jump to a
 * verse, or delete an entry. Bookmarks are loaded by an async task into allBookmarks, and
 * filterBookmarks copies the matching ones into visibleBookmarks, which is the only list the
 * adapter reads. A sort popup with two radio groups is built once in onCreate, and its selection
 * drives filterBookmarks. Deleting runs a second async task that reloads the list, shows a
 * snackbar and broadcasts the removed bookmark.
 */
package com.garneria.lib.core.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.customviews.EmptyRecyclerView;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.globals.AppGlobals;
import com.garneria.lib.core.ui.decoration.DividerDecoration;
import com.garneria.lib.core.util.dialog.DialogUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkFragment extends Fragment {
    /**
     * Full list in the order shown after loading (reversed from what getNotes returns); it is
     * never read by the adapter directly.
     */
    ArrayList<Annotation> allBookmarks = new ArrayList<Annotation>();
    /**
     * Filtered subset that backs every adapter call, so it must be refreshed through
     * filterBookmarks before notifying the adapter.
     */
    ArrayList<Annotation> visibleBookmarks = new ArrayList<Annotation>();
    private TextView     emptyView;
    private EmptyRecyclerView bookmarkList;
    RadioGroup firstFilterGroup;
    RadioGroup secondFilterGroup;
    View rootView;
    /**
     * Built once in onCreate and reused for each sort tap; it holds the two filter radio groups.
     */
    PopupWindow sortPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(getString(R.string.bookmarks));
        setHasOptionsMenu(true);

        // Inflated with a null parent because a PopupWindow has no parent view; the window sizes
        // itself to the content.
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View v = inflater.inflate(R.layout.bookmark_filter_popup,null);

        sortPopup = new PopupWindow( v,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Outside-touchable together with a non-null background drawable lets a tap outside the
        // popup dismiss it.
        sortPopup.setOutsideTouchable(true);
        // Animate the popup
        sortPopup.setAnimationStyle(R.style.PopupAnimation);
        // Set a drawable to popup window background
        sortPopup.setBackgroundDrawable(new ColorDrawable());


        // Find the widgets inside popup menu
         firstFilterGroup = (RadioGroup) v.findViewById(R.id.first_filter_group);
         secondFilterGroup = (RadioGroup) v.findViewById(R.id.second_filter_group);


        // Child i of the first group filters on colorIndex i; the second group continues the
        // numbering from 5.
        firstFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                // The -1 test skips the callback fired when the other group calls clearCheck, so
                // one tap runs the filter only once.
                if (checkedRadioId != -1 && ((RadioButton)v.findViewById(checkedRadioId)).isChecked()) {
                    // Keeps a single selection across both groups, so they behave like one radio
                    // set.
                    secondFilterGroup.clearCheck();
                    RadioButton focusedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    int index = radioGroup.indexOfChild(focusedRadioButton);
                    filterBookmarks(index);
                }
            }
        });
        secondFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
                if (checkedRadioId != -1 && ((RadioButton)v.findViewById(checkedRadioId)).isChecked()) {
                    firstFilterGroup.clearCheck();
                    RadioButton focusedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                    int index = radioGroup.indexOfChild(focusedRadioButton);
                    // Offsets by 5, so child 2 of the second group filters colorIndex 7 and child
                    // 4 gives 9, the show-all case.
                    filterBookmarks(index+5);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.bookmark, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list and starts a fresh load each time the view is created; the fragment's
        // fields survive view recreation.
        rootView = inflater.inflate(R.layout.bookmark_fragment, container, false);

        // Drops entries left from an earlier view so a reload does not show stale items while
        // loading.
        allBookmarks.clear();

        AppGlobals.activeScreen = 1;
        bookmarkList = (EmptyRecyclerView)rootView.findViewById(R.id.bookmark_list);
        bookmarkList.addItemDecoration(
                new DividerDecoration(getActivity().getApplicationContext(),
                        ContextCompat.getDrawable(getActivity(), R.drawable.divider)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        bookmarkList.setLayoutManager(layoutManager);
        emptyView = ((TextView)rootView.findViewById(android.R.id.empty));
        bookmarkList.setAdapter(new OT_BookmarkAdapter());
        bookmarkList.setEmptyView(emptyView);

        // Placeholder shown until onBookmarksLoaded or onLoadFailed replaces it.
        bookmarkList.setEmptyViewText("Loading Bookmarks..");

        refreshBookmarks();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {

            // Passing the full display width as x pushes the popup toward the right edge, 40 px
            // down from the anchor window's top.
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            int width = size.x;
            sortPopup.showAtLocation((View) getActivity().findViewById(R.id.popup_anchor),
                    Gravity.NO_GRAVITY, width, 40);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Index 9 copies every bookmark; any other index keeps only bookmarks whose colorIndex equals
     * it. For example, index 3 with colours [3, 1, 3] leaves two entries. The popup is closed, if
     * shown, and the list redrawn.
     */
    private void filterBookmarks(int index) {

        visibleBookmarks.clear();
        if (index == 9) {
            visibleBookmarks.addAll(allBookmarks);
        }
        else{
            for (Annotation b:allBookmarks){
                if (b.colorIndex == index) {
                    visibleBookmarks.add(b);
                }
            }
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        bookmarkList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Renders visibleBookmarks rows and handles each row's delete and select buttons.
     */
    public class OT_BookmarkAdapter extends RecyclerView.Adapter<OT_BookmarkAdapter.BookmarkViewHolder> {


        public class BookmarkViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView dateView;
            TextView noteView;
            ImageView deleteButton;
            View selectButton;
            public BookmarkViewHolder(View v) {
                super(v);
                titleView = (TextView)v.findViewById(R.id.bookmark_title);
                subtitleView = (TextView)v.findViewById(R.id.bookmark_subtitle);
                noteView = (TextView)v.findViewById(R.id.bookmark_note);
                dateView = (TextView)v.findViewById(R.id.bookmark_date);
                deleteButton = (ImageView)v.findViewById(R.id.delete_button);
                selectButton = v.findViewById(R.id.select_button);
            }
        }


        @Override
        public void onBindViewHolder(final BookmarkViewHolder holder, final int position) {

            // colorIndex must be a valid index into highlightColors, and note must be non-null
            // because isEmpty is called on it.
            Annotation bookmark = visibleBookmarks.get(position);
            holder.titleView.setTextColor(AppGlobals.highlightColors[bookmark.colorIndex]);
            holder.titleView.setText(bookmark.bookName.trim() + " " + bookmark.chapNum + " : " + bookmark.verseNum);
            holder.subtitleView.setText(bookmark.verseText.trim());
            // An empty note hides the note row entirely, so rows without notes take no extra
            // space.
            if (bookmark.note.isEmpty()) {
                holder.noteView.setVisibility(View.GONE);
            }
            else{
                holder.noteView.setVisibility(View.VISIBLE);
                holder.noteView.setText("NOTE: "+ bookmark.note);
            }
            holder.dateView.setText(formatRelativeTime(bookmark.date));
            // Both listeners capture the position from bind time and look the bookmark up again
            // when clicked.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(visibleBookmarks.get(position));
                }
            });
            holder.selectButton.setOnClickListener((View v) -> {
                selectBookmark(position,v);
            });
        }



        /**
         * Returns the verse to the calling activity as "book_chapter_verse", e.g. book 1, chapter
         * 3, verse 16 gives "1_3_16", then finishes the activity with RESULT_OK.
         */
        private void selectBookmark(int index, View v) {
            Annotation bookmark = visibleBookmarks.get(index);
            String result = String.format("%1$d_%2$d_%3$d", bookmark.bookNum, bookmark.chapNum, bookmark.verseNum);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result",result);
            getActivity().setResult(getActivity().RESULT_OK, resultIntent);
            getActivity().finish();
        }

        @Override
        public OT_BookmarkAdapter.BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
            return new BookmarkViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return visibleBookmarks.size();
        }
    }

    /**
     * Relative text such as minutes or days ago at minute resolution; times older than a week are
     * shown as a date instead.
     */
    private String formatRelativeTime(long millis)
    {
        return DateUtils.getRelativeDateTimeString(getActivity(),
                millis,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    /**
     * Task body for refreshBookmarks; returns the raw list from getNotes.
     */
    private ArrayList loadBookmarks(){
        return BibleDatabaseHelper.getInstance(getActivity()).getNotes();
    }

    /**
     * Replaces allBookmarks with the reversed result, sets the empty-view text, then applies the
     * show-all filter.
     */
    private void onBookmarksLoaded(ArrayList bookmarks){

        allBookmarks.clear();
        allBookmarks.addAll(bookmarks);
        Collections.reverse(allBookmarks);
        if (allBookmarks.size() == 0) {
            bookmarkList.setEmptyViewText("No Bookmarks");
        }
        else{
            bookmarkList.setEmptyViewText("");
        }
        // Redraws the list before visibleBookmarks is rebuilt; the filter call below refreshes it
        // again.
        bookmarkList.getAdapter().notifyDataSetChanged();

        // The last option of the second group is the "all" filter (index 9)
        if (!((RadioButton)secondFilterGroup.getChildAt(4)).isChecked()) {
            ((RadioButton)secondFilterGroup.getChildAt(4)).setChecked(true);
        }
        else{
            // setChecked on an already checked button fires no change callback, so the show-all
            // filter has to be called directly here.
            filterBookmarks(9);
        }

    }

    /**
     * On failure the list is left as it was and only the empty text changes.
     */
    private void onLoadFailed(Exception error) {
        bookmarkList.setEmptyViewText("No Bookmarks");
    }

    /**
     * Runs loadBookmarks asynchronously and sends the result to onBookmarksLoaded, or the error to
     * onLoadFailed. It is called on view creation and after each delete.
     */
    private void refreshBookmarks(){
        AsyncTasks.AsyncRequest<ArrayList> asyncRequest = AsyncTasks.createTask(() -> loadBookmarks());
        asyncRequest.setResponseListener((response) -> onBookmarksLoaded(response));
        asyncRequest.setErrorListener((error) -> onLoadFailed(error));
        asyncRequest.start();
    }


    /**
     * Nothing is deleted unless the user confirms with YES.
     */
    private void confirmDelete(Annotation bookmark){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("DELETE  BOOKMARK");
        builder.setMessage("Are you sure to delete this item?");
        builder.setIcon(R.drawable.ic_delete);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The bookmark captured here is the one passed to onDeleted for the broadcast.
                AsyncTasks.AsyncRequest<Void> asyncRequest = AsyncTasks.createIoTask(() -> deleteBookmark(bookmark));
                asyncRequest.setResponseListener((response) -> onDeleted(bookmark,response));
                asyncRequest.setErrorListener((error) -> onDeleteFailed(error));
                asyncRequest.start();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            // NO only closes the dialog.
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });
        builder.show();
    }

    private void deleteBookmark(Annotation bookmark){
        BibleDatabaseHelper.getInstance(getActivity()).deleteAnnotation(bookmark);
    }

    /**
     * Reloads from the database, so the list reflects the deletion once that load finishes; the
     * notify call below only redraws current data.
     */
    private void onDeleted(Annotation bookmark,Void response){
        refreshBookmarks();
        Snackbar.make(rootView, Html.fromHtml("Bookmark <FONT color='#FF0000'><b>Removed!</b></FONT> !"), Snackbar.LENGTH_SHORT).show();
        bookmarkList.getAdapter().notifyDataSetChanged();

        // Broadcast that the bookmark was removed
        Intent intent = new Intent(getString(R.string.broadcast_action));
        // Receivers must register for the action named by the broadcast_action string
        // resource.
        intent.putExtra("key", 5);
        // putExtra with an object compiles only because Annotation is Serializable or Parcelable.
        intent.putExtra("book_mark",bookmark);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The list is left unchanged, so the user can retry from the same row.
     */
    private void onDeleteFailed(Exception error){
        DialogUtils.showToast(getActivity(), "Error While Deleting Bookmark. Try Again.");
    }


}
