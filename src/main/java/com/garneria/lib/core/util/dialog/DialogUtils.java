/*
 * Static helpers for the app's dialogs and small messages: copy or share a verse, edit a verse
 * annotation, rename a book's note, alerts, confirmations, info dialogs and toasts. Dialogs that
 * produce data return it through ResponseCallback rather than a return value, because the result
 * exists only after a button is pressed.
 */
package com.garneria.lib.core.util.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garneria.lib.core.R;
import com.garneria.lib.core.common.activities.ShareVerseActivity;
import com.garneria.lib.core.home.data.BibleRepository;
import com.garneria.lib.core.model.Book;
import com.garneria.lib.core.model.entry.Annotation;
import com.garneria.lib.core.model.entry.Marking;

public class DialogUtils {

    /**
     * Action 0 copies the text to the clipboard and action 1 opens ShareVerseActivity with the
     * text under "info"; any other value does nothing.
     */
    public static void handleVerseAction(Context context, int which, String data) {
        switch (which) {
            case 0:
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("label", data));
                Toast.makeText(context, "Verse Copied!",
                        Toast.LENGTH_LONG).show();
                break;
            case 1:
                Intent intent = new Intent(context, ShareVerseActivity.class);
                intent.putExtra("info", data);
                context.startActivity(intent);
                break;
        }
    }


    /**
     * Opens one dialog both for adding and for editing the annotation of a marked verse. Save
     * builds a new Annotation from the marking, the checked color and the note, and passes it to
     * onSave. Delete passes the existing annotation to onDelete.
     */
    public static void showVerseEditDialog(Context context,
                                           Marking marking,
                                           ResponseCallback<Annotation> onSave,
                                           ResponseCallback<Annotation> onDelete) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.verse_edit_dialog);
        RadioGroup rd = dialog.findViewById(R.id.color_group);
        Annotation annotation = marking.annotation;
        TextView tv = dialog.findViewById(R.id.title_text);
        tv.setText(marking.bookName + " " + marking.chapter + ":"
                + marking.verse);
        EditText et = dialog.findViewById(R.id.input_text);
        Button btn_delete = dialog.findViewById(R.id.delete_button);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Delete is hidden when there is no annotation, and this check also skips the
                // callback in that case.
                if (annotation != null)
                    onDelete.onResponse(marking.annotation);
            }
        });
        Button btn_cancel = dialog.findViewById(R.id.cancel_button);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn_save = dialog.findViewById(R.id.save_button);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // A new object is built on every save instead of changing the existing annotation,
                // so the caller decides how it replaces the old one.
                Annotation annotation = new Annotation();
                annotation.bookName = marking.bookName;
                annotation.bookNum = marking.bookId;
                annotation.chapNum = marking.chapter;
                annotation.verseText = marking.text;
                annotation.verseNum = marking.verse;
                annotation.version =
                        v.getContext().getString(R.string.database_name);
                // The color is the checked button's position in the group; for example, with the
                // third button checked, colorIndex is 2.
                int indexOfChecked = rd.indexOfChild(rd.findViewById(rd.getCheckedRadioButtonId()));
                annotation.colorIndex = indexOfChecked;
                annotation.note = et.getText().toString().isEmpty() ? "" :
                        et.getText().toString();
                onSave.onResponse(annotation);
            }
        });
        // A new annotation starts on the first color. An existing one starts on its stored
        // colorIndex, which must be a valid child position in the group.
        if (annotation == null) {
            RadioButton radioButton = (RadioButton) rd.getChildAt(0);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) rd.getChildAt(annotation.colorIndex);
            radioButton.setChecked(true);
        }
        if (annotation != null) {
            btn_save.setText("UPDATE");
            et.setText(annotation.note);
            // Places the cursor after the existing note.
            et.setSelection(annotation.note.length());
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Does nothing for an empty message; message must not be null, since isEmpty is called on it.
     */
    public static void showAlert(Context context, String message) {
        if (message.isEmpty()) return;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(message);
        builder
                .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Both callbacks receive a
     * null view. onConfirm is required, and onCancel may be null.
     */
    public static void showConfirmDialog(Context context, String message, String
            confirmText,
                                         View.OnClickListener onConfirm, View.OnClickListener
                                                 onCancel) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onConfirm.onClick(null);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (onCancel != null) {
                            onCancel.onClick(null);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(confirmText, dialogClickListener);
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();
    }

    /**
     * AlertDialog buttons close the dialog by default, so the positive button closes it after
     * onConfirm has run.
     */
    public static void showInfoDialog(Context context, String title, String message,
                                      String confirmText,
                                      View.OnClickListener onConfirm) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onConfirm.onClick(null);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(confirmText, dialogClickListener);
        builder.setNegativeButton("CLOSE", dialogClickListener);
        builder.show();
    }


    /**
     * Edits the book's note, with the placeholder DEFAULT_NOTE shown as an empty field. Saving an
     * empty field stores DEFAULT_NOTE again, so the placeholder survives a round trip. The passed
     * book is changed in place before onRename receives it.
     */
    public static void showRenameDialog(Context context, Book book,
                                        ResponseCallback<Book> onRename) {
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        TextView tv = dialog.findViewById(R.id.title_text);
        // For example, a book with name X and id 3 gets the title "X 3".
        tv.setText(String.format("%1$s %2$d", book.getName(), book.getId()));
        EditText editText = dialog.findViewById(R.id.input_text);
        editText.setText(TextUtils.equals(book.getNote(),
                BibleRepository.DEFAULT_NOTE) ? "" : book.getNote());
        editText.setSelection(editText.getText().length());
        Button btn_save = dialog.findViewById(R.id.save_button);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = editText.getText().toString().isEmpty() ? BibleRepository.DEFAULT_NOTE :
                        editText.getText().toString();
                book.setNote(name);
                onRename.onResponse(book);
                dialog.dismiss();
            }
        });
        Button btn_cancel = dialog.findViewById(R.id.cancel_button);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * A null or empty text is ignored instead of showing a blank toast.
     */
    public static void showToast(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text,
                Toast.LENGTH_SHORT).show();
    }

    public static void logMessage(String message) {
        // Logging is disabled; this does nothing.
    }


    /**
     * A one-method callback that hands the result of a dialog back to the caller.
     */
    public interface ResponseCallback<DATA> {
        void onResponse(DATA data);
    }


}
