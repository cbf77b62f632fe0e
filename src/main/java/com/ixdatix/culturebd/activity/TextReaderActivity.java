/*
 * Shows a title and a body of text passed as the "title" and "text" extras of the launching
 * intent.
 */
package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;

public class TextReaderActivity extends SubActivity {

    private TextView title;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textreader_activity);
        this.init();
        // init runs first because loadIntent writes into the text views it finds; a missing extra
        // is passed as null, which a TextView shows as empty text.
        this.loadIntent(this.getIntent());
    }

    protected void loadIntent(Intent intent) {
        super.loadIntent(intent);

        String param_text = intent.getStringExtra("text");
        String param_title = intent.getStringExtra("title");

        this.title.setText(param_title);
        this.text.setText(param_text);
    }

    @Override
    protected void init() {
        super.init();

        this.title = findViewById(R.id.textReader_title);
        this.text = findViewById(R.id.textReader_text);
    }

    @Override
    protected String getScreenName() {
        return "TextReader";
    }
}
