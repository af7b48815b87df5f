package com.garneria.lib.core.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garneria.lib.core.R;
import com.garneria.lib.core.util.dialog.DialogUtils;

/**
 * The "contact us" screen: the written message is sent with the device's mail app to the app's
 * contact address.
 */
public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        EditText messageText = view.findViewById(R.id.feedback_text);
        view.findViewById(R.id.send_button).setOnClickListener(v -> sendFeedback(messageText.getText().toString().trim()));
        return view;
    }

    private void sendFeedback(String message) {
        if (TextUtils.isEmpty(message)) {
            DialogUtils.showToast(getActivity(), "Please write your message first.");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Send with"));
    }
}
