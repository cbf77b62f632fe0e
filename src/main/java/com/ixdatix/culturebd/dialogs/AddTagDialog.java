/*
 * Lets the user type a tag name, with suggestions from the tag list, and passes it to a delegate
 * after a length and character check. onCreate sets the layout and init wires the send button, the
 * prefilled text and the suggestion adapter. A tap on the send button validates the text,
 * dismisses the dialog and then calls the delegate with that text.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.models.Tag;
import com.ixdatix.culturebd.view.ActionButton;

import java.util.List;

public class AddTagDialog extends Dialog implements View.OnClickListener {
    private static final int MAX_TAG_SIZE = 20;

    private AddTagDialogDelegate delegate;
    /**
     * Prefill for the field; it stays empty unless the three-argument constructor supplies one.
     */
    private String initTag = "";

    public interface AddTagDialogDelegate {
        void addTagDel_actionAddTag(String name);
    }

    private ActionButton sendButton;
    private AutoCompleteTextView autoComplete;

    // Init
    public AddTagDialog(Context context, AddTagDialogDelegate del) {
        super(context);
        delegate = del;
    }

    public AddTagDialog(Context context, AddTagDialogDelegate del, String initTag) {
        super(context);
        this.initTag = initTag;
        delegate = del;
    }

    // ____ DISMISS ___
    @Override
    public void dismiss() {
        super.dismiss();
    }

    // ____ LIFE CYCLE ____
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_tag_dialog);
        init();
    }

    private void init() {
        this.sendButton = new ActionButton(this.getContext(), findViewById(R.id.addTagDialog_sendButton));
        this.sendButton.text.setText(R.string.validate);
        this.sendButton.setLefticon("fa-check", 16);
        this.sendButton.setOnClickListener(this);
        this.autoComplete = findViewById(R.id.addTagDialog_autocomplete);
        this.autoComplete.setText(this.initTag);

        // List
        List<String> tagList = Tag.getTagsList();
        // Suggestions come from an array copied from the tag list when the dialog is created, so
        // tags added while it is open are not offered.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_list_item_1, tagList.toArray(new String[0]));
        this.autoComplete.setAdapter(adapter);
    }

    // ___ VALIDATE ____
    private boolean validate(String val) {
        // Length is checked first, so a 25-character name gets only the length error even if it
        // also has bad characters. Each failure puts an error on the field and leaves the dialog
        // open.
        if (val.length() > MAX_TAG_SIZE) {
            this.autoComplete.setError(String.format(getContext().getString(R.string.addTag_length_error), MAX_TAG_SIZE));
            return false;
        }

        // Allows ASCII letters, the À-ÿ range, digits and spaces, at least one character that is
        // not a space.
        if (!val.matches("[A-Za-zÀ-ÿ0-9 ]+") || val.trim().isEmpty()) {
            this.autoComplete.setError(getContext().getString(R.string.addTag_format_error));
            return false;
        }

        return true;
    }

    // ____ CLICK ____
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addTagDialog_sendButton) {
            String val = this.autoComplete.getText().toString();
            if (validate(val)) {
                dismiss();
                // The text is passed as typed, spaces included, after the dialog has been
                // dismissed.
                delegate.addTagDel_actionAddTag(val);
            }
        }
    }
}
