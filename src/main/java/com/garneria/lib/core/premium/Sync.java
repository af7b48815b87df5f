/*
 * Backs up the user's annotations, cross references and highlights from the local Bible database
 * to the Firebase Realtime Database, and restores them from it. Data lives under
 * userdata/<uid>/<appKey>, with one child node for each of the three categories. Each button asks
 * for confirmation and checks connectivity, then starts either uploadData or downloadData. Upload
 * reads the local lists and writes them in writeLocalData. Download reads one snapshot, parses it
 * into three lists and saves them locally in restoreData. Both paths rely on state that onCreate
 * sets up first (auth, dataReference, userId, appKey, progressDialog). Each success or failure
 * handler dismisses the progress dialog that its path opened.
 */
package com.garneria.lib.core.premium;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.garneria.lib.core.R;
import com.garneria.lib.core.bookmarks.BibleDatabaseHelper;
import com.garneria.lib.core.common.activities.BaseActivity;
import com.garneria.lib.core.common.controller.AsyncTasks;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.CrossReference;
import com.garneria.lib.core.model.entry.Stats;
import com.garneria.lib.core.util.dialog.DialogUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Sync extends BaseActivity {

    /**
     * Root of every backup; full paths are userdata/<userId>/<appKey>/<category>.
     */
    private static String userDataNode = "userdata";
    /**
     * These three category names are used both by the writes in writeLocalData and by the reads in
     * downloadData, so renaming one would stop existing backups of that category from being
     * restored.
     */
    private static String bookmarksNode = "bookmarks";
    private static String crossReferencesNode = "crossreferences";
    private static String highlightsNode = "highlightinfo";
    /**
     * Set once in onCreate from the signed-in user; every database path below starts with it.
     */
    String userId;
    String appKey;
    DatabaseReference dataReference;
    FirebaseDatabase database;
    private FirebaseAuth auth;
    private AppCompatButton backupButton;
    private AppCompatButton restoreButton;
    /**
     * One non-cancelable dialog shared by upload and download; the handler that ends each
     * operation dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows the progress dialog, then runs writeLocalData as an AsyncTasks request whose listeners
     * report back through onUploadSuccess or onUploadFailure.
     */
    private void uploadData() {
        progressDialog.setMessage("Please Wait Saving on Server..");
        progressDialog.show();
        if (auth.getCurrentUser() != null) {
            // writeLocalData blocks on Tasks.await, which Firebase does not allow on the main
            // thread, so it runs through this request instead of being called directly.
            AsyncTasks.AsyncRequest<Void> request =
                    AsyncTasks.createIoTask(this::writeLocalData);
            request.setResponseListener(this::onUploadSuccess);
            request.setErrorListener(this::onUploadFailure);
            request.start();
        }
    }

    /**
     * Reads the whole app node once, turns each category into a typed list and hands the three
     * lists to restoreData in an AsyncTasks request. The lists are final so that the listener and
     * the lambda can capture them.
     */
    private void downloadData() {
        final List<Annotation> annotationList = new ArrayList<>();
        final List<CrossReference> crossReferenceList = new ArrayList<>();
        final List<Stats> highlightList = new ArrayList<>();
        progressDialog.setMessage("Please Wait While Syncing with server..");
        progressDialog.show();
        DatabaseReference databaseReference = dataReference.child(userId)
                .child(appKey);

        // A single-value listener fires once with the current contents of the node and then
        // detaches, so later remote changes do not trigger another restore.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                DataSnapshot bookmarkInfo = snapshot.child(bookmarksNode);
                // Clearing first makes sure the list holds only this snapshot's entries.
                annotationList.clear();
                // A missing category gives an empty snapshot with no children, so that category
                // simply restores nothing.
                for (DataSnapshot annotationInfo : bookmarkInfo.getChildren()) {
                    // Firebase maps each child onto the class's fields. Lists written with
                    // setValue are stored under the keys "0", "1", … and come back here in that
                    // order.
                    Annotation annotation = annotationInfo.getValue(Annotation.class);
                    annotationList.add(annotation);
                }

                DataSnapshot crossInfo = snapshot.child(crossReferencesNode);
                crossReferenceList.clear();
                for (DataSnapshot crossReferInfo : crossInfo.getChildren()) {
                    CrossReference crossReference =
                            crossReferInfo.getValue(CrossReference.class);
                    crossReferenceList.add(crossReference);
                }

                DataSnapshot highlightInfo = snapshot.child(highlightsNode);
                highlightList.clear();
                for (DataSnapshot highlightValue : highlightInfo.getChildren()) {
                    Stats stats = highlightValue.getValue(Stats.class);
                    highlightList.add(stats);
                }
                // The local saves run as a separate request. Sync.this is needed because a bare
                // this inside the anonymous listener would refer to the listener.
                AsyncTasks.AsyncRequest<Void> request =
                        AsyncTasks.createIoTask(() -> restoreData(annotationList,
                                crossReferenceList,
                                highlightList));
                request.setResponseListener(Sync.this::onDownloadSuccess);
                request.setErrorListener(Sync.this::onDownloadFailure);
                request.start();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                progressDialog.dismiss();
                DialogUtils.showToast(Sync.this, error.getMessage());
            }
        });
    }

    /**
     * Saves the lists in order: annotations, then cross references, then highlights, each entry
     * through the helper's matching save method. An exception from any save skips the entries that
     * follow it.
     */
    private void restoreData(List<Annotation> annotationList,
                             List<CrossReference> crossReferenceList,
                             List<Stats> highlightList) {
        for (Annotation annotation : annotationList) {
            BibleDatabaseHelper.getInstance(Sync.this)
                    .saveAnnotation(annotation);
        }
        for (CrossReference crossReference : crossReferenceList) {
            BibleDatabaseHelper.getInstance(Sync.this)
                    .saveCrossRef(crossReference);
        }
        for (Stats stats : highlightList) {
            BibleDatabaseHelper.getInstance(Sync.this)
                    .saveHighlight(stats);
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView, which is the order in onCreate.
     */
    private void bindButtons() {
        backupButton = findViewById(R.id.backup_button);
        backupButton.setOnClickListener(this::onBackupClick);
        restoreButton = findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(this::onRestoreClick);
    }

    /**
     * Confirm first, because an upload replaces the remote categories wholesale. Cancel passes
     * null, so declining does nothing.
     */
    private void onBackupClick(View view) {
        DialogUtils.showConfirmDialog(Sync.this,
                "This action will overwrite your previous backup. Are" +
                        " you sure you want to continue ?", "Continue",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isConnected comes from BaseActivity; with no connection only an alert is
                        // shown and no request starts.
                        if (isConnected()) {
                            uploadData();
                        } else {
                            DialogUtils.showAlert(Sync.this, "Unable to Connect Server" +
                                    ". " +
                                    "Try Again");
                        }
                    }
                }, null);
    }

    /**
     * Same flow as onBackupClick, but the confirmed action is downloadData.
     */
    private void onRestoreClick(View view) {
        DialogUtils.showConfirmDialog(Sync.this,
                "This action will download your recent backup. Are" +
                        " you sure you want to continue ?", "Continue",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isConnected()) {
                            downloadData();
                        } else {
                            DialogUtils.showAlert(Sync.this, "Unable to Connect Server" +
                                    ". " +
                                    "Try Again");
                        }
                    }
                }, null);
    }


    /**
     * Each category is written with setValue, which replaces the whole child node. The remote
     * backup then mirrors the local lists as read here. Returns once the server has taken all
     * three writes, and throws when one of them fails.
     */
    private void writeLocalData() throws IOException {
        ArrayList<Annotation> bookMarks = BibleDatabaseHelper.getInstance(this).getNotes();
        // The three setValue calls start one after another without waiting, so all three writes
        // are in flight before the first await.
        Task<Void> bookmarksWrite = dataReference.child(userId)
                .child(appKey).child(bookmarksNode).setValue(bookMarks);
        ArrayList<CrossReference> crossReferences = BibleDatabaseHelper.getInstance(this).getCrossRefs();
        Task<Void> crossReferencesWrite = dataReference.child(userId)
                .child(appKey).child(crossReferencesNode).setValue(crossReferences);
        ArrayList<Stats> highlights = BibleDatabaseHelper.getInstance(this).getHighlights();
        Task<Void> highlightsWrite = dataReference.child(userId)
                .child(appKey).child(highlightsNode).setValue(highlights);
        try {
            // The awaits run in order, so a failed bookmarks write throws before the other two are
            // waited on, even though those were already sent.
            Tasks.await(bookmarksWrite);
            Tasks.await(crossReferencesWrite);
            Tasks.await(highlightsWrite);
        } catch (ExecutionException | InterruptedException e) {
            // Unwraps the ExecutionException so the user sees the Firebase error text. An
            // InterruptedException usually has no cause and falls back to its toString.
            throw new IOException(e.getCause() != null ? e.getCause().getMessage() : e.toString(), e);
        }
    }

    private void onUploadSuccess(Void data) {
        progressDialog.dismiss();
        DialogUtils.showAlert(Sync.this, "Back Up is Successful.");
    }

    /**
     * The IOException message from writeLocalData is shown as an alert; showAlert shows nothing
     * for an empty message.
     */
    private void onUploadFailure(Exception e) {
        progressDialog.dismiss();
        DialogUtils.showAlert(Sync.this, e.getMessage());
    }

    /**
     * Tells other screens listening for broadcast_action to reload, passing 4 under "key". The
     * dialog is dismissed after the broadcast is sent.
     */
    private void onDownloadSuccess(Void v) {
        Intent intent = new Intent(getString(R.string.broadcast_action));
        intent.putExtra("key", 4);
        sendBroadcast(intent);
        progressDialog.dismiss();
        DialogUtils.showToast(this, "Your data is downloaded from server " +
                "Successfully.");
    }

    /**
     * showToast shows nothing when the message is null or empty.
     */
    private void onDownloadFailure(Exception e) {
        progressDialog.dismiss();
        DialogUtils.showToast(this, e.getMessage());
    }

    /**
     * Order matters: the layout is set before any view lookup, and the Firebase fields are filled
     * before a button can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_activity);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // The app bar takes half of the screen height
        int height =
                getResources().getDisplayMetrics().heightPixels /
                        2;
        // For example, a 1920-pixel-tall display gives an app bar height of 960. The params are
        // changed in place before the first layout pass.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.height = height;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Backup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        bindButtons();
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        dataReference = database.getReference(userDataNode);
        // getCurrentUser() is dereferenced directly, so this screen expects a user who is already
        // signed in.
        userId = auth.getCurrentUser().getUid();
        // Backups are stored per app under the package name with dots replaced
        appKey = getApplicationContext().getPackageName().replace(".", "_");
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close the dialog while a sync is running.
        progressDialog.setCancelable(false);
        TextView userText = findViewById(R.id.user_email_text);
        userText.setText("LoggedIn as : " + auth.getCurrentUser().getEmail());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
