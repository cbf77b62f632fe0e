/*
 * Builds the collapsible filter panel at the top of a list of the user's items and turns its
 * controls into a Filters model for a delegate. The list that opened it (openFrom) decides the
 * title, which sections show, the sort choices and which saved mode key is used. Mode 0 shows the
 * album section and feeds rate spinners and tags into the model; mode 1 shows the series section
 * and feeds the checkboxes. Every apply, reset, tag choice or mode change builds a new model from
 * the current widget state and passes it to the delegate. The saved mode must be restored before
 * the sort spinners are filled, and the spinners must have adapters before the model reads their
 * positions.
 */
package com.ixdatix.culturebd.controllers.myItems;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.components.MT.Pc;
import com.ixdatix.culturebd.controllers.ViewController;
import com.ixdatix.culturebd.dialogs.ChooseTagDialog;
import com.ixdatix.culturebd.models.Filters;
import com.ixdatix.culturebd.view.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the apply, reset and show-panel views itself, and is the tag dialog's
 * delegate, so dialog results land in chooseTag_tagChoosen.
 */
public class FilterTopView extends ViewController implements View.OnClickListener, ChooseTagDialog.ChooseTagDialogDelegate {
    // Delegate
    public interface FiltersTopViewDelegate {
        /**
         * Fired only from the refresh view's click listener.
         */
        void filtersTopView_resync();
        /**
         * Fired by actionValidate with a freshly built model after apply, reset, a dialog tag
         * choice or filterOnTag.
         */
        void filtersTopView_onFilterChange(Filters filtersModel);
        /**
         * Fired when a mode button is pressed, after the sort lists and the model have been
         * rebuilt for the new mode.
         */
        void filtersTopView_onModeChange(Filters filtersModel);
    }

    /**
     * Open or collapsed state lives only in this view's layout height: 0 means collapsed, which
     * expandCollapse and collapse both test.
     */
    private ViewGroup filtersView;
    private TextView filterActionLabel;
    private ImageView filterActionArrow;

    private Button modeSelector_but1;
    private Button modeSelector_but2;

    /**
     * Item lists depend on mode and openFrom (see loadSort); only the selected positions reach
     * Filters.init.
     */
    private Spinner spinner_sortKey;
    private Spinner spinner_sortValue;
    /**
     * Filled from resource arrays; the model receives positions, not the displayed values.
     */
    private Spinner spinner_filterRateOperator;
    private Spinner spinner_filterRateValue;
    private FlexboxLayout tagsLayout;

    /**
     * Reset checks all five; the two completion boxes sit in a layout hidden unless opened from
     * the collection.
     */
    private CheckBox checkBox_serie_state_done;
    private CheckBox checkBox_serie_state_run;
    private CheckBox checkBox_serie_state_os;
    private CheckBox checkBox_serie_completion_done;
    private CheckBox checkBox_serie_completion_missing;

    private ViewGroup filtersView_albumMode;
    private ViewGroup filtersView_serieMode;

    // Preference
    private static final String PREF_NAME = "uks";
    /**
     * One key per list, so each list remembers its own mode.
     */
    private static final String PREF_MYREADLIST_MODESELECTORVALUE = "myreadlist_modeselector";
    private static final String PREF_MYWISHLIST_MODESELECTORVALUE = "mywishlist_modeselector";
    private static final String PREF_MYCOLLEC_MODESELECTORVALUE = "mycollec_modeselector";

    // Attributes
    private FiltersTopViewDelegate delegate;
    /**
     * Compared against SubActivity.OPENED_FROM_* constants; a value matching none keeps the
     * layout's title and falls back to the readlist preference key.
     */
    private int openFrom;
    /**
     * Null until a tag is chosen or filterOnTag runs; loadTags and actionReset both check for null
     * before using it.
     */
    private ArrayList<String> selectedTags;
    /**
     * Set only through loadModeSelectorState; a value above 0 styles the second button, but only 0
     * and 1 show a filter section.
     */
    private int modeSelector_selected;
    /**
     * Replaced with a new instance on each rebuild, never edited in place, so a model already
     * handed to the delegate keeps its values.
     */
    private Filters filtersModel;

    // INITIALIZATION
    public FilterTopView(Activity context, int openedFrom, FiltersTopViewDelegate delegate) {
        super(context);
        // The view is fully built and a first model exists once the constructor returns.
        this.create(context, openedFrom,delegate);
    }

    private void create(Activity context, int openedFrom, FiltersTopViewDelegate delegate) {
        // Must be set before initView, which uses it to inflate, read preferences and build
        // adapters.
        this.context = context;
        this.openFrom=openedFrom;
        this.delegate = delegate;
        initView();
    }

    /**
     * initView already builds a model, so this returns that instance until an apply, reset or mode
     * change replaces it.
     */
    public Filters getFiltersModel() {
        if(this.filtersModel ==null) {
            loadFiltersModel();
        }

        return this.filtersModel;
    }

    // View

    protected void init()
    {

    }

    private void initView() {
        // Inflated with no parent; the hosting code attaches this.view.
        this.view = View.inflate(context, R.layout.my_item_filter_view, null);
        this.filtersView = this.view.findViewById(R.id.myItemFilter_filterView);
        this.filterActionLabel = this.view.findViewById(R.id.myItemFilter_filterActionLabel);
        this.filterActionArrow = this.view.findViewById(R.id.myItemFilter_filterActionArrow);
        this.modeSelector_but1 = this.view.findViewById(R.id.myItemFilter_selectorBut1);
        this.modeSelector_but2 = this.view.findViewById(R.id.myItemFilter_selectorBut2);
        this.spinner_sortKey = this.view.findViewById(R.id.myItemFilter_spinner1);
        this.spinner_sortValue = this.view.findViewById(R.id.myItemFilter_spinner2);
        this.filtersView_albumMode = this.view.findViewById(R.id.myItemFilter_albumMode_view);
        this.filtersView_serieMode = this.view.findViewById(R.id.myItemFilter_serieMode_view);
        this.checkBox_serie_state_done = this.view.findViewById(R.id.myItemFilter_check_state_done);
        this.checkBox_serie_state_os = this.view.findViewById(R.id.myItemFilter_check_state_os);
        this.checkBox_serie_state_run = this.view.findViewById(R.id.myItemFilter_check_state_run);
        this.checkBox_serie_completion_done = this.view.findViewById(R.id.myItemFilter_check_completion_done);
        this.checkBox_serie_completion_missing = this.view.findViewById(R.id.myItemFilter_check_completion_missing);

        if(openFrom ==SubActivity.OPENED_FROM_WISHLIST) {
            ((TextView) this.view.findViewById(R.id.myItem_title)).setText(R.string.myWishlist_title);
        } else if(openFrom ==SubActivity.OPENED_FROM_COLLEC) {
            ((TextView) this.view.findViewById(R.id.myItem_title)).setText(R.string.myCollection_title);
        } else if(openFrom ==SubActivity.OPENED_FROM_READLIST) {
            ((TextView) this.view.findViewById(R.id.myItem_title)).setText(R.string.myReadlist_title);

        }

        this.view.findViewById(R.id.myItem_refresh).setOnClickListener(v -> delegate.filtersTopView_resync());

        // Completion filters only apply to the collection list.
        if(openFrom !=SubActivity.OPENED_FROM_COLLEC) {
            this.view.findViewById(R.id.myItemFilter_serieMode_filterCompletionLayout).setVisibility(View.GONE);
        }

        this.view.findViewById(R.id.myItemFilter_showFilterView).setOnClickListener(this);
        this.modeSelector_but1.setOnClickListener(v -> onModeSelectorChange(0));
        this.modeSelector_but2.setOnClickListener(v -> onModeSelectorChange(1));

        // Restores the saved mode before load(), because loadSort and loadFilterViewLayout read
        // getSelectedMode.
        this.loadModeSelectorState(this.getSavedModeSelectorValue());

        // Apply and reset share this class as click listener; onClick tells them apart by view id.
        ActionButton but = new ActionButton(context, this.view.findViewById(R.id.myItemFilter_applyFilter));
        but.setOnClickListener(this);
        but.setNoIconMode();
        but.setText(R.string.filter);

        ActionButton but2 = new ActionButton(context, this.view.findViewById(R.id.myItemFilter_resetFilter));
        but2.setOnClickListener(this);
        but2.setText(R.string.delete);
        but2.view.setBackgroundResource(R.drawable.action_button_darkgray_border);
        but2.text.setTextColor(context.getResources().getColor(R.color.theme_darkgray));
        but2.setNoIconMode();

        this.spinner_filterRateOperator = this.view.findViewById(R.id.myItemFilter_rateFilterOperator);
        this.spinner_filterRateValue = this.view.findViewById(R.id.myItemFilter_rateFilterValue);

        // The position selected here is what Filters.setAlbumFilters receives as the rate
        // operator.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this.context, R.array.filter_rateOperator, R.layout.spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_filterRateOperator.setAdapter(adapter1);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this.context, R.array.filter_rateValue, R.layout.spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_filterRateValue.setAdapter(adapter2);

        this.tagsLayout = this.view.findViewById(R.id.tagsLayout);

        // Only the collection list offers tag filtering and the tag dialog; the wishlist also
        // relabels the rate filter as press rate.
        if(openFrom ==SubActivity.OPENED_FROM_WISHLIST) {
            ((TextView)this.view.findViewById(R.id.myItemFilter_albumRateFilterLabel)).setText(R.string.rate_press);
            this.view.findViewById(R.id.myItemFilter_albumTagFilterLabel).setVisibility(View.GONE);
            this.tagsLayout.setVisibility(View.GONE);
        } else if(openFrom ==SubActivity.OPENED_FROM_READLIST) {
            this.view.findViewById(R.id.myItemFilter_albumTagFilterLabel).setVisibility(View.GONE);
            this.tagsLayout.setVisibility(View.GONE);
        } else if(openFrom ==SubActivity.OPENED_FROM_COLLEC) {
            // The dialog receives the current selectedTags, which is null until tags have been
            // chosen.
            this.tagsLayout.setOnClickListener(v -> new ChooseTagDialog(v.getContext(), FilterTopView.this, true, selectedTags).show());
            this.loadTags();
        }

        // Panel starts collapsed; height 0 is the marker expandCollapse checks.
        this.filtersView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        // Sort lists and section visibility must exist before the model reads spinner positions.
        this.load();
        this.loadFiltersModel();
    }

    private void loadModeSelectorState(int selectedValue) {
        this.modeSelector_selected = selectedValue;
        // but1 is styled as the selected button, but2 as the unselected one
        Button but1 = this.modeSelector_but1;
        Button but2 = this.modeSelector_but2;
        // Example: a saved value of 1 swaps the locals, so the second button gets the selected
        // background and white text.
        if(selectedValue>0) {
            but1 = this.modeSelector_but2;
            but2 = this.modeSelector_but1;
        }

        but1.setBackgroundResource(R.drawable.selector_background_select);
        but2.setBackgroundResource(R.drawable.selector_background_unselect);
        but1.setTextColor(context.getResources().getColor(R.color.white));
        but2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Pressing the already selected button still runs the whole sequence and notifies the
     * delegate.
     */
    private void onModeSelectorChange(int value) {
        // The mode is set and saved, and the sort choices follow it, before the model is rebuilt
        // from them; the delegate hears of the change before the panel views follow the new mode.
        this.loadModeSelectorState(value);
        this.saveModeSelectorValue(value);
        this.loadSort();
        this.loadFiltersModel();
        this.delegate.filtersTopView_onModeChange(this.filtersModel);
        this.loadFilterViewLayout();
    }

    /**
     * Rebuilds the tag row from scratch: one chip per tag, then the add icon last. Two tags give
     * three children; null or empty tags give only the icon.
     */
    private void loadTags() {
        this.tagsLayout.removeAllViews();

        if(this.selectedTags!=null) {
            for (int i = 0; i < this.selectedTags.size(); i++) {
                View tagView = this.createTagView(context,this.selectedTags.get(i));
                if(tagView!=null)
                    this.tagsLayout.addView(tagView);
            }
        }

        // Add button
        ImageView addImage = new ImageView(context);
        addImage.setImageResource(R.drawable.ic_picto_add_nopadding);
        // Bounds are in dp converted to pixels, while the padding below is in raw pixels.
        addImage.setMaxHeight(Pc.DpToPx(context,25));
        addImage.setMaxWidth(Pc.DpToPx(context,25));
        addImage.setAdjustViewBounds(true);
        addImage.setPadding(0,10,0,2);

        // Resolves the theme's selectableItemBackground so the icon shows the standard touch
        // feedback.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        addImage.setBackgroundResource(outValue.resourceId);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Pc.DpToPx(context,3),0,0,Pc.DpToPx(context,2));
        addImage.setLayoutParams(params);

        this.tagsLayout.addView(addImage);
    }

    /**
     * Builds one tag chip from the action button layout; the tag text is also stored as the view's
     * tag for later lookup.
     */
    private View createTagView(Context context, String tagValue) {
        View tagView = LayoutInflater.from(context).inflate(R.layout.action_button, null, false);

        ActionButton but = new ActionButton(context, tagView);
        // Left padding goes on the outer view and right padding on the text, so the chip hugs icon
        // and label.
        int initialLeftPadding = Pc.DpToPx(context, 6);
        int initialRightPadding = Pc.DpToPx(context, 10);

        but.view.setPadding(initialLeftPadding,0,0,0);
        but.leftSpace.setPadding(0,0,0,0);
        but.text.setPadding(0, 0, initialRightPadding, 0);
        but.view.setBackgroundResource(R.drawable.action_button_transparent_light_border);
        but.text.setTypeface(ResourcesCompat.getFont(context, R.font.primary));
        but.text.setText(tagValue);
        but.text.setTextSize(16);
        but.text.setTextColor(context.getResources().getColor(R.color.simpleText));

        but.setImgIcon(R.drawable.ic_picto_tag);
        but.view.setTag(tagValue);

        ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newParams.setMargins(0, 0, Pc.DpToPx(context,5), 0);
        tagView.setLayoutParams(newParams);

        return tagView;
    }

    /**
     * Example: mode 1 from the collection with default sort gives init(1, openFrom, 0, 0) plus the
     * five checkbox states; rate spinners and tags are ignored. Any other mode value gets only
     * init.
     */
    private void loadFiltersModel() {
        this.filtersModel = new Filters();
        this.filtersModel.init(this.getSelectedMode(), openFrom, this.spinner_sortKey.getSelectedItemPosition(), this.spinner_sortValue.getSelectedItemPosition());

        if(this.filtersModel.mode ==0) {
            this.filtersModel.setAlbumFilters(this.spinner_filterRateOperator.getSelectedItemPosition(),this.spinner_filterRateValue.getSelectedItemPosition(),this.selectedTags);
        } else if(this.filtersModel.mode ==1) {
            this.filtersModel.setSerieFilters(this.checkBox_serie_state_os.isChecked(), this.checkBox_serie_state_done.isChecked(), this.checkBox_serie_state_run.isChecked(),this.checkBox_serie_completion_done.isChecked(),this.checkBox_serie_completion_missing.isChecked());
        }
    }

    // UI Listener

    public void onClick(View v) {
        // Ids other than these three are ignored.
        int id = v.getId();
        if (id == R.id.myItemFilter_applyFilter) {
            this.actionValidate();
        } else if (id == R.id.myItemFilter_resetFilter) {
            this.actionReset();
        } else if (id == R.id.myItemFilter_showFilterView) {
            this.expandCollapse(this.filterActionLabel, this.filterActionArrow);
        }
    }

    // Actions

    private void actionReset() {
        if(this.selectedTags!=null) {
            this.selectedTags.clear();
            this.loadTags();
        }

        this.spinner_filterRateOperator.setSelection(0);
        this.spinner_filterRateValue.setSelection(0);
        this.spinner_sortKey.setSelection(0);
        this.spinner_sortValue.setSelection(0);
        this.checkBox_serie_completion_done.setChecked(true);
        this.checkBox_serie_completion_missing.setChecked(true);
        this.checkBox_serie_state_done.setChecked(true);
        this.checkBox_serie_state_os.setChecked(true);
        this.checkBox_serie_state_run.setChecked(true);

        this.actionValidate();
    }

    /**
     * Collapse runs first and does nothing if the panel is already closed.
     */
    private void actionValidate() {
        this.collapse(this.filterActionLabel, this.filterActionArrow);
        this.loadFiltersModel();
        this.delegate.filtersTopView_onFilterChange(this.filtersModel);
    }

    /**
     * Wishlist and collection have their own keys; any other openFrom uses the readlist key.
     */
    private String getModeSelectorValue() {
        return (openFrom ==SubActivity.OPENED_FROM_COLLEC?
                PREF_MYCOLLEC_MODESELECTORVALUE:
                (openFrom ==SubActivity.OPENED_FROM_WISHLIST?
                    PREF_MYWISHLIST_MODESELECTORVALUE:
                    PREF_MYREADLIST_MODESELECTORVALUE));
    }

    private int getSavedModeSelectorValue() {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // With nothing saved, the collection starts in mode 1 and the other lists in mode 0.
        return sp.getInt(this.getModeSelectorValue(), (openFrom ==SubActivity.OPENED_FROM_COLLEC?1:0));
    }

    private void saveModeSelectorValue(int mode) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,Activity.MODE_PRIVATE);
        // apply() writes asynchronously and does not report failures.
        settings.edit().putInt(this.getModeSelectorValue(),mode).apply();
    }

    public int getSelectedMode() {
        return this.modeSelector_selected;
    }

    // **********
    // ANIMATIONS
    // **********

    private void expandCollapse(final TextView actionLabel, final View actionImg) {
        // Enabling the CHANGING transition lets the height switch from 0 to WRAP_CONTENT animate,
        // while the arrow turns from 0 to -180 degrees over 300 ms.
        if(this.filtersView.getLayoutParams().height == 0) {
            this.filtersView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            this.filtersView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ObjectAnimator rotate = ObjectAnimator.ofFloat(actionImg, "rotation", 0, -180);
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300);
            animSet.play(rotate);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animSet.start();
        } else {
            this.collapse(actionLabel, actionImg);
        }
    }

    private void collapse(final TextView actionLabel, final View actionImg) {
        // Only acts when open, so the arrow is never rotated back from -180 when it is already at
        // 0.
        if(this.filtersView.getLayoutParams().height != 0) {
            this.filtersView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            this.filtersView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

            ObjectAnimator rotate = ObjectAnimator.ofFloat(actionImg,"rotation", -180f, 0f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(rotate);
            animSet.setDuration(300);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animSet.start();
        }
    }

    /**
     * Sort lists are filled before section visibility; both depend only on the current mode.
     */
    private void load() {
        this.loadSort();
        this.loadFilterViewLayout();
    }

    /**
     * Both sections are hidden first so that exactly one, or none for a mode outside 0 and 1, ends
     * up visible.
     */
    private void loadFilterViewLayout() {
        this.filtersView_albumMode.setVisibility(View.GONE);
        this.filtersView_serieMode.setVisibility(View.GONE);

        if(this.getSelectedMode()==0) {
            this.filtersView_albumMode.setVisibility(View.VISIBLE);
        } else if(this.getSelectedMode()==1) {
            this.filtersView_serieMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replacing the adapters discards the previous sort lists, so after a mode change the model
     * reads positions in the new lists.
     */
    private void loadSort()
    {
        // Sortkey
        List<String> items = new ArrayList<>();

        // The meaning of position 2 depends on the list: "Ma Note" for collection and readlist,
        // "Note Presse" for the wishlist; mode 1 offers only "Titre".
        if(this.getSelectedMode()==0) {
            items.add("série");
            items.add("Titre");

            if(openFrom ==SubActivity.OPENED_FROM_COLLEC   || openFrom ==SubActivity.OPENED_FROM_READLIST) {
                items.add("Ma Note");

            } else if(openFrom ==SubActivity.OPENED_FROM_WISHLIST) {
                items.add("Note Presse");
            }

        } else {
            items.add("Titre");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_sortKey.setAdapter(adapter);

        // SortValue
        items = new ArrayList<>();
        // Position 0 is the "Croissant" label and position 1 "Décroissant"; reset returns to 0.
        items.add("Croissant");
        items.add("Décroissant");

        adapter = new ArrayAdapter<>(context, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner_sortValue.setAdapter(adapter);
    }

    /**
     * The dialog's list replaces selectedTags, the chips are redrawn and the filter applies at
     * once.
     */
    public void chooseTag_tagChoosen(ArrayList<String> tags) {
        this.selectedTags = tags;
        this.loadTags();
        this.actionValidate();
    }

    /**
     * Clears the rate spinners and makes this tag the only one, then applies; the mode is
     * unchanged, and loadFiltersModel passes tags to the model only in mode 0.
     */
    public void filterOnTag(String tagValue) {
        spinner_filterRateOperator.setSelection(0);
        spinner_filterRateValue.setSelection(0);
        this.selectedTags = new ArrayList<>();
        this.selectedTags.add(tagValue);
        this.loadTags();
        this.actionValidate();
    }
}
