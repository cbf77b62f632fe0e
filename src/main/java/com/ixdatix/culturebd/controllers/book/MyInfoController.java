/*
 * Drives the panel where a user edits their own data for one collection item: personal rating,
 * purchase price and place, note, reprint flag and tags. init inflates the layout and fills the
 * place spinner with the labels from MenuManager's sale places, after an empty first entry. load
 * copies a MyCollectionItem into the widgets and builds the tag row; the save, add-tag and
 * delete-tag actions all read that item, so they rely on load having run. Each action shows the
 * one shared waiting dialog and calls a WSManager service; on success it updates the item, saves
 * it locally, sends NOTIF_USER_BOOK_UPDATED and, for tags, rebuilds the row. Widget work from the
 * network callbacks is posted to the view, and a MyInfoDelegate is told about rating changes and
 * taps on the discover animation.
 */
package com.ixdatix.culturebd.controllers.book;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.AppNotification;
import com.ixdatix.culturebd.components.FirebaseAnalyticsHelper;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.components.MenuManager;
import com.ixdatix.culturebd.components.MyToast;
import com.ixdatix.culturebd.components.TutoManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.dialogs.AddTagDialog;
import com.ixdatix.culturebd.dialogs.WaitingDialog;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.SimpleItem;
import com.ixdatix.culturebd.models.Tag;
import com.ixdatix.culturebd.view.ActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
Controleur du la vue MyInfo qui est sur la fiche d'un item chez un utilisateur
 */
public class MyInfoController extends ViewController implements View.OnClickListener, AddTagDialog.AddTagDialogDelegate {
    /**
     * Form widgets found once in init; load writes the item's values into them and actionSave
     * reads them back.
     */
    private RatingBar ratingBar;
    private EditText buyPrice;
    private Spinner buyPlace;
    private EditText note;
    private CheckBox reprint;
    private FlexboxLayout tagsLayout;

    /**
     * Sale places from MenuManager, possibly null. salePlaces_list holds their labels shifted by
     * one, because index 0 is the empty entry, so spinner position p above 0 shows
     * salePlaces.get(p - 1); conversions between ids and labels go by label, not by position.
     */
    private ArrayList<SimpleItem> salePlaces;
    private List<String> salePlaces_list;
    /**
     * Set by load and then read and changed by the save and tag actions.
     */
    private MyCollectionItem collectionItem;
    private MyInfoDelegate delegate;
    /**
     * At most one waiting dialog exists at a time; null means none is showing.
     */
    private WaitingDialog waitingDialog;

    public void setDelegate(MyInfoDelegate delegate) {
        this.delegate = delegate;
    }

    public MyInfoController(Context context) {
        super(context);
    }

    protected void init() {

        view = View.inflate(context, R.layout.book_myinfo, null);
        ((TextView) view.findViewById(R.id.book_separtor_title)).setText(R.string.myInfo);

        ratingBar = view.findViewById(R.id.myInfo_myrate);
        buyPrice = view.findViewById(R.id.myInfo_buyPrice);
        buyPlace = view.findViewById(R.id.myInfo_buyPlace);
        reprint = view.findViewById(R.id.myInfo_reprint);
        note = view.findViewById(R.id.myInfo_note);

        tagsLayout = view.findViewById(R.id.myInfo_tagsLayout);
        ActionButton save = new ActionButton(context, view.findViewById(R.id.myInfo_save));
        save.setText(R.string.save);
        save.alignCenter();
        save.setNoIconMode();
        save.setOnClickListener(this);

        // The empty first entry lets the user choose no place; getPlaceId then finds no matching
        // label and returns "".
        salePlaces_list = new ArrayList<>();
        salePlaces_list.add("");
        salePlaces = MenuManager.sharedInstance().getSalePlace(context);
        if (salePlaces != null) {
            for (SimpleItem item : salePlaces) {
                salePlaces_list.add(item.label);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, salePlaces_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buyPlace.setAdapter(adapter);

        // The animation is shown only when the tutorial manager says this hint is still due.
        if(TutoManager.sharedInstance().mustDisplay_tagDiscover(context))
            loadDiscoverGif();
    }

    /**
     * Shows the bundled GIF through Glide; a tap on it is forwarded to the delegate if one is set,
     * and hideDiscoverGif undoes this.
     */
    public void loadDiscoverGif() {
        ImageView discoverGif = view.findViewById(R.id.discoverGif);
        discoverGif.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load("file:///android_asset/gif/organize_collection.gif")
                .into(discoverGif);

        discoverGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null)
                    delegate.onTagPresentationClic();
            }
        });
    }

    public void hideDiscoverGif() {
        ImageView discoverGif = view.findViewById(R.id.discoverGif);
        // Clears the image as well as hiding the view, so the animation is no longer displayed by
        // it.
        discoverGif.setImageBitmap(null);
        discoverGif.setVisibility(View.GONE);
    }

    /**
     * Copies the item into the widgets. When placeID is empty, the spinner keeps whatever
     * selection it already had. When the id matches no sale place, getPlacelabel returns "" and
     * indexOf("") gives 0, so the blank entry is selected.
     */
    public void load(MyCollectionItem item) {
        collectionItem = item;
        ratingBar.setRating(item.book.getMineRating());
        buyPrice.setText(item.price);
        note.setText(item.comments);
        reprint.setChecked(item.isTrue(item.reprint));
        if (!Utils.isNullOrEmpty(item.placeID)) {
            String placelabel = getPlacelabel(item.placeID);
            buyPlace.setSelection(salePlaces_list.indexOf(placelabel));
        }
        loadTags();
    }

    /**
     * Rebuilds the whole tag row from collectionItem.tags: it clears the layout, adds one view per
     * tag, then adds the plus button last so it always ends the row. Because it creates views, the
     * network callbacks call it only through view.post.
     */
    private void loadTags() {
        tagsLayout.removeAllViews();
        for (int i = 0; i < collectionItem.tags.size(); i++) {
            View tagView = createTagView(context, collectionItem.tags.get(i));
            if (tagView != null)
                tagsLayout.addView(tagView);
        }
        ImageView plus = new ImageView(context);
        plus.setImageResource(R.drawable.ic_picto_add_nopadding);
        plus.setMaxHeight(Pc.DpToPx(context, 25));
        plus.setMaxWidth(Pc.DpToPx(context, 25));
        plus.setAdjustViewBounds(true);
        // These padding values are raw pixels, unlike the 25 dp maximum size set above.
        plus.setPadding(0, 10, 0, 2);

        // Resolves the theme's selectableItemBackground so the plus button gets the standard touch
        // feedback.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        plus.setBackgroundResource(outValue.resourceId);

        // Logs the same "save_custom_info" event as actionSave, then opens the add dialog starting
        // from empty text.
        plus.setOnClickListener(v -> {
            // Analytics
            Bundle bundle = new Bundle();
            bundle.putString("item_id", collectionItem.book_id);
            bundle.putString("item_name", collectionItem.getBook().getDisplayedTitle());
            FirebaseAnalyticsHelper.logEventIfSafe("save_custom_info", bundle);

            openAddTagDialog("");
        });

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.setMargins(Pc.DpToPx(context, 3), 0, 0, Pc.DpToPx(context, 2));
        plus.setLayoutParams(lp);

        tagsLayout.addView(plus);
    }

    /**
     * Shared by every tag view: it recovers the Tag stored on the clicked view by createTagView
     * and asks for confirmation before deleting it.
     */
    private View.OnClickListener tagOnClickListener = view -> {
        Tag tag = (Tag) view.getTag();
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                .setIcon(R.drawable.ic_zoo_logo)
                .setTitle(R.string.warning_title)
                .setMessage(String.format(context.getString(R.string.warning_deleteTag), tag.libl))
                .setPositiveButton(R.string.button_yes, (dialogInterface, i) -> actionDeleteTag(tag))
                .setNegativeButton(R.string.button_no, null)
                .show();
    };

    /**
     * Inflates a fresh action_button layout and wraps it in an ActionButton for styling. It stores
     * the Tag on the root view so that tagOnClickListener can find which tag was tapped, and it
     * returns that root view.
     */
    private View createTagView(Context context, Tag tag) {
        View v = LayoutInflater.from(context).inflate(R.layout.action_button, null, false);

        ActionButton tagView = new ActionButton(context, v);
        int paddingStart = Pc.DpToPx(context, 6);
        int paddingEnd = Pc.DpToPx(context, 10);
        tagView.view.setPadding(paddingStart, 0, 0, 0);
        tagView.leftSpace.setPadding(0, 0, 0, 0);
        tagView.text.setPadding(0, 0, paddingEnd, 0);
        tagView.view.setBackgroundResource(R.drawable.action_button_transparent_light_border);
        tagView.text.setTypeface(ResourcesCompat.getFont(context, R.font.primary));
        // The label is upper-cased only on screen; the Tag keeps its original libl, which
        // tagAlreadyExist compares ignoring case.
        tagView.text.setText(tag.libl.toUpperCase());
        tagView.text.setTextSize(16);
        tagView.text.setTextColor(context.getResources().getColor(R.color.simpleText));
        tagView.setImgIcon(R.drawable.ic_picto_tag);
        tagView.view.setTag(tag);
        tagView.setOnClickListener(tagOnClickListener);

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, Pc.DpToPx(context, 5), 0);
        v.setLayoutParams(lp);

        return v;
    }

    /**
     * Deletes the tag on the server first; the local list changes only after the server reports
     * success.
     */
    private void actionDeleteTag(Tag tag) {
        showWaitingDialog();
        WSManager.sharedInstance().deleteTag(context, tag.id, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure and error paths post both the dialog dismissal and the toast, since they
                // touch the UI.
                view.post(() -> {
                    dismissDialog();
                    MyToast.makeText(context, context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(Call call, Response response) {
                view.post(() -> {
                    dismissDialog();
                    MyToast.makeText(context, context.getString(R.string.error_title_server) + " : " + response.code(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The waiting dialog is closed before the body is parsed, so it also closes when
                // the JSON is missing or malformed and nothing else is shown.
                view.post(() -> dismissDialog());
                JSONObject jsonObject = WSManager.getResponseJson(response);
                try {
                    if (jsonObject == null) throw new JSONException("no JSON body");
                    if (jsonObject.getBoolean("success")) {
                        // Network callbacks can run off the main thread, so the tag list is changed
                        // and the tag row rebuilt through the view's queue. This is the same Tag
                        // instance stored on the tag view, so it is removed from the list it came
                        // from.
                        view.post(() -> {
                            collectionItem.tags.remove(tag);
                            collectionItem.full_save();
                            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
                            loadTags();
                        });
                    } else {
                        // When success is false, the server's "msg" is shown as a toast; if "msg"
                        // is absent, the JSONException is caught and nothing is shown.
                        String error = jsonObject.getString("msg");
                        view.post(() -> MyToast.makeText(context, error, Toast.LENGTH_SHORT).show());
                    }
                } catch (JSONException ignored) {

                }
            }
        });
    }

    /**
     * Only the save button is handled here; tag views and the plus button have their own
     * listeners.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.myInfo_save)
            actionSave();
    }

    /**
     * Maps the selected label back to an id by exact label match, taking the first match, so two
     * places sharing a label always give the first one's id. It returns "" for the blank entry,
     * for an unknown label or when salePlaces is null.
     */
    private String getPlaceId() {
        String placeLibl = (String) buyPlace.getSelectedItem();
        if (salePlaces != null) {
            for (SimpleItem item : salePlaces) {
                if (item.label.compareTo(placeLibl) == 0)
                    return item.id;
            }
        }
        return "";
    }

    /**
     * Inverse of getPlaceId: first label whose id matches exactly, otherwise "".
     */
    private String getPlacelabel(String id) {
        if (salePlaces != null) {
            for (SimpleItem item : salePlaces) {
                if (item.id.compareTo(id) == 0)
                    return item.label;
            }
        }
        return "";
    }

    private void actionSave() {

        // Analytics
        Bundle bundle = new Bundle();
        bundle.putString("item_id", collectionItem.book_id);
        bundle.putString("item_name", collectionItem.getBook().getDisplayedTitle());
        FirebaseAnalyticsHelper.logEventIfSafe("save_custom_info", bundle);

        // The previous rating comes from the stored rate_mine text; if it does not parse as a
        // float, previous stays 0.
        float previous = 0;
        try {
            previous = Float.parseFloat(collectionItem.getBook().rate_mine);
        } catch (NumberFormatException ignore) {
        }
        // A change counts only when the new rating is at least 0.5 and differs. For example, going
        // from 3.0 to 3.5 is a change, but clearing the bar to 0 is not, so clearing never
        // notifies the delegate.
        boolean ratingChange = ratingBar.getRating() >= 0.5 && ratingBar.getRating() != previous;

        // The form values are written into the item before the request, so they stay changed in
        // memory even when the request fails; only full_save waits for success. Concatenating a
        // float gives text such as "3.5" or "4.0".
        collectionItem.getBook().rate_mine = ratingBar.getRating() + "";
        collectionItem.price = buyPrice.getText().toString();
        collectionItem.comments = note.getText().toString();
        collectionItem.placeID = getPlaceId();
        collectionItem.reprint = reprint.isChecked() ? "1" : "0";

        showWaitingDialog();
        WSManager.sharedInstance().setBookDetail(context, collectionItem.id, collectionItem.getBookDetail(), new WSCallback() {
            public void onFailure(Call call, IOException e) {
                // Unlike the tag actions, save failures show a modal alert rather than a toast.
                displayDialogOnMainThread(context.getString(R.string.error_title_network), context.getString(R.string.error_network));
            }

            public void onError(Call call, Response response) {
                displayDialogOnMainThread(context.getString(R.string.error_title_server), "" + response.code());
            }

            public void onSuccess(Call call, Response response) {

                view.post(() -> dismissDialog());
                final JSONObject jsonObject = WSManager.getResponseJson(response);
                try {
                    if (jsonObject == null) throw new JSONException("no JSON body");
                    if (jsonObject.getBoolean("success")) {
                        // The local save and the notification run on the callback's own thread;
                        // only the toast and the delegate call are posted to the view.
                        collectionItem.full_save();
                        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
                        view.post(() -> {
                            MyToast.makeText(context, R.string.confirmSaved, Toast.LENGTH_SHORT).show();
                            if (ratingChange && delegate != null)
                                delegate.onMyRateChange();
                        });
                    } else {
                        final String error = jsonObject.getString("msg");
                        view.post(new Runnable() {
                            public void run() {
                                MyToast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException ignored) {

                }
            }
        });
    }

    /**
     * realDismiss closes the dialog, and clearing the field lets the next showWaitingDialog create
     * a new one.
     */
    private void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.realDismiss();
            waitingDialog = null;
        }
    }

    /**
     * Does nothing if a dialog is already up, so overlapping requests share one dialog and the
     * first to finish closes it.
     */
    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(context, context.getString(R.string.dialog_wait));
            waitingDialog.show();
        }
    }

    /**
     * Posts both steps so callbacks can report errors from any thread.
     */
    private void displayDialogOnMainThread(final String title, final String error) {
        view.post(new Runnable() {
            public void run() {
                dismissDialog();
                displayDialog(title, error);
            }
        });
    }

    private void displayDialog(String title, String error) {
        new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton(R.string.error_button_single, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Passes this controller to the dialog as its delegate, together with the tag text to start
     * from; the failure paths pass back the rejected tag.
     */
    private void openAddTagDialog(String initTag) {
        new AddTagDialog(context, this, initTag).show();
    }

    /**
     * The check ignores case, so "Manga" is a duplicate of an existing "MANGA" or "manga".
     */
    private boolean tagAlreadyExist(String string) {
        for (Tag tag : collectionItem.tags) {
            if (tag.libl.compareToIgnoreCase(string) == 0)
                return true;

        }
        return false;
    }

    /**
     * A duplicate is rejected locally with a toast and no request. On network failure or a server
     * error, the dialog is reopened with the same tag so the user can retry.
     */
    public void addTagDel_actionAddTag(final String tag) {
        if (tagAlreadyExist(tag)) {
            MyToast.makeText(context, R.string.addTag_already_exist, Toast.LENGTH_SHORT).show();
        } else {
            showWaitingDialog();
            WSManager.sharedInstance().addCollectionTag(context, collectionItem.id, tag, new WSCallback() {
                public void onFailure(Call call, IOException e) {
                    view.post(new Runnable() {
                        public void run() {
                            dismissDialog();
                            openAddTagDialog(tag);
                            MyToast.makeText(context, context.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                public void onError(Call call, Response response) {
                    view.post(new Runnable() {
                        public void run() {
                            dismissDialog();
                            openAddTagDialog(tag);
                            MyToast.makeText(context, context.getString(R.string.error_title_server) + " : " + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                public void onSuccess(Call call, Response response) {

                    view.post(() -> dismissDialog());
                    JSONObject jsonObject = WSManager.getResponseJson(response);
                    try {
                        if (jsonObject == null) throw new JSONException("no JSON body");
                        final boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // The created tag is read from the "data" object of the response, and
                            // it is appended and the row rebuilt on the main thread.
                            jsonObject = jsonObject.getJSONObject("data");
                            Tag newtag = new Tag();
                            newtag.loadFromJsonObject(jsonObject);
                            view.post(new Runnable() {
                                public void run() {
                                    collectionItem.tags.add(newtag);
                                    collectionItem.full_save();
                                    MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
                                    loadTags();
                                }
                            });
                        } else {
                            final String error = jsonObject.getString("msg");
                            view.post(new Runnable() {
                                public void run() {
                                    MyToast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException ignored) {

                    }
                }
            });
        }
    }

    /**
     * onMyRateChange is called after a successful save that changed the rating;
     * onTagPresentationClic is called when the discover animation is tapped.
     */
    public interface MyInfoDelegate {
        void onMyRateChange();

        void onTagPresentationClic();
    }
}
