/*
 * Shows a wish-list link in a read-only field with two buttons: one copies the link to the
 * clipboard and the other hands it to the system share chooser. The link is given at construction,
 * written into the field in init, and reused by both actions. onCreate must run first so that the
 * layout and buttons exist. Both buttons report to this dialog's onClick, which picks the action
 * by view id.
 */
package com.ixdatix.culturebd.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.view.ActionButton;

public class ShareWishlistLinkDialog extends Dialog implements android.view.View.OnClickListener {

    String link;
    EditText linkHolder;

    public ShareWishlistLinkDialog(Context context, String link) {
        super(context);
        this.link = link;
    }

    public void dismiss() {
        super.dismiss();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title feature has to be requested before setContentView, and init comes after it
        // because every findViewById lookup needs the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_wishlist_link);

        init();
    }

    private void init(){

        // Client wants to share the link
        ActionButton shareButton = new ActionButton(getContext(), findViewById(R.id.share_wishlistLink_shareButton));
        shareButton.text.setText(R.string.share);
        shareButton.setLefticon("fa-share", 16);
        shareButton.setOnClickListener(this);

        // Client wants to copy the link
        ActionButton copyButton = new ActionButton(getContext(), findViewById(R.id.share_wishlistLink_copyButton));
        copyButton.setLefticon("fa-clipboard", 16);
        copyButton.setOnClickListener(this);
        // The copy button shows only an icon, so its left area gets a horizontal padding computed
        // from 5 by Pc.DpToPx, and the spacer beside it gets none.
        int lrPadding = Pc.DpToPx(getContext(), 5);
        copyButton.left.setPadding(lrPadding, 0, lrPadding, 0);
        copyButton.leftSpace.setPadding(0, 0, 0, 0);

        // Link holder
        linkHolder = findViewById(R.id.share_wishlistLink_linkHolder);
        linkHolder.setText(link);
        // A null key listener stops typing into the field while its text stays shown.
        linkHolder.setKeyListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wishlistLink_copyButton:
                actionCopy();
                break;

            case R.id.share_wishlistLink_shareButton:
                actionShare();
                break;
        }
    }

    private void actionCopy(){

        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("Lien de partage wishlist ZOO", link);
        // Set it
        clipboard.setPrimaryClip(clip);
        // Notice client
        Toast.makeText(getContext(), "Lien copié dans le presse-papier", Toast.LENGTH_SHORT).show();
    }

    private void actionShare(){
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        String txt = "Voici le lien vers ma wishlist ZOO : " + link;
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Wishlist BD/comics/manga");
        share.putExtra(Intent.EXTRA_TEXT, txt);
        // The chooser lets the user pick the target app each time; the message text puts a fixed
        // sentence before the link, while the subject stays constant.
        getContext().startActivity(Intent.createChooser(share, "Partager avec..."));
    }
}
