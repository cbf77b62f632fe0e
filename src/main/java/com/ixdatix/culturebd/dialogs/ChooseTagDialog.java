/*
 * Shows a filterable list of tags with selection, backed by a database cursor, and returns the
 * chosen names through a delegate. init wires the views and loads the list with a null filter;
 * each change in the filter text and each tap on the delete button calls loadList, which builds a
 * new cursor and adapter seeded with initSelectedTags and swaps it in. The validate button reads
 * the selected tags from the current adapter, hands them to the delegate and dismisses, and
 * dismiss releases the adapter's cursor.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.adapter.TagCursorAdapter;
import com.ixdatix.culturebd.models.Tag;
import com.ixdatix.culturebd.view.ActionButton;
import com.orm.util.SugarCursor;

import java.util.ArrayList;

public class ChooseTagDialog extends Dialog {
    private ChooseTagDialogDelegate delegate;
    private boolean resetAction = false;
    private EditText filterEditText;
    private ListView listView;
    private ActionButton actionButton;
    private ActionButton trashButton;
    /**
     * Tags passed in as already selected; each new adapter is built from this list, and the delete
     * button replaces it with a new empty one.
     */
    private ArrayList<String> initSelectedTags;

    public interface ChooseTagDialogDelegate {
        void chooseTag_tagChoosen(ArrayList<String> list);
    }

    // INIT
    public ChooseTagDialog(Context context, ChooseTagDialogDelegate del, boolean withReset) {
        super(context);
        delegate = del;
        resetAction = withReset;
        // Starts empty so the delete button begins hidden.
        initSelectedTags = new  ArrayList<>();
    }

    public ChooseTagDialog(Context context, ChooseTagDialogDelegate del, boolean withReset, ArrayList<String> array) {
        super(context);
        delegate = del;
        resetAction = withReset;
        initSelectedTags = array;
    }

    // ____ DISSMISS ____
    @Override
    public void dismiss() {
        super.dismiss();
        // Closes the cursor of the adapter last set by loadList.
        if (listView.getAdapter() != null) ((TagCursorAdapter) listView.getAdapter()).changeCursor(null);
    }

    // ____ LIFE CYCLE ___
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.choose_tag_dialog);

        init();
    }

    private void init() {
        this.listView = findViewById(R.id.listview);
        this.filterEditText = findViewById(R.id.filter_edittext);

        // Button
        actionButton = new ActionButton(getContext(), findViewById(R.id.actionButton));
        actionButton.text.setText(R.string.validate);
        actionButton.setNoIconMode();
        // Reads from whichever adapter loadList set last; the delegate is called before dismiss
        // closes that adapter's cursor.
        actionButton.setOnClickListener(view -> {
            TagCursorAdapter adapter = (TagCursorAdapter)listView.getAdapter();
            delegate.chooseTag_tagChoosen(adapter.getSelectedTags());
            dismiss();
        });


        // ___ reset Action
        trashButton = new ActionButton(getContext(), findViewById(R.id.actionTrash));
        trashButton.view.setBackgroundResource(R.drawable.action_button_darkgray_border);
        trashButton.setNoIconMode();
        trashButton.text.setTextColor(getContext().getResources().getColor(R.color.theme_darkgray));
        trashButton.setText(R.string.delete);
        // Delete is shown only while there is an initial selection; after that the adapter's
        // delegate updates it from the live selection.
        trashButton.setVisibility(this.initSelectedTags == null || this.initSelectedTags.size() == 0 ? View.GONE : View.VISIBLE);
        trashButton.setOnClickListener( view -> {
           // A new list is assigned instead of clearing the old one, so the list given by the
           // caller keeps its contents. Reloading with the current filter rebuilds the adapter
           // with nothing selected.
           initSelectedTags = new ArrayList<>();
           trashButton.setVisibility(View.GONE);
           loadList(filterEditText.getText().toString());
        });

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke runs a new query with the whole current text.
                loadList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadList(null);
    }

    private void loadList(final String filter) {
        final Context context = this.getContext();
        // The query and the adapter swap are posted to the list view's message queue, so they run
        // on the UI thread after the current call returns.
        this.listView.post(() -> {
            SugarCursor cursor = Tag.getTagsListCursor(filter);

            TagCursorAdapter adapter = new TagCursorAdapter(context, cursor, initSelectedTags);

            // Keeps the delete button in step with the adapter's selection, hiding it when no tags
            // are selected.
            adapter.delegate = tags -> {
                trashButton.setVisibility(tags == null || tags.size() == 0 ? View.GONE : View.VISIBLE);
            };

            // The replaced adapter's cursor is closed once the new one is set.
            TagCursorAdapter previous = (TagCursorAdapter) listView.getAdapter();
            listView.setAdapter(adapter);
            if (previous != null) previous.changeCursor(null);
        });

    }
}
