/*
 * Builds the closing page of the question dialog. init inflates its layout, wires both checkboxes
 * to this object and wires the show-terms button to onClick. Each checkbox change re-reads both
 * boxes and tells the delegate whether both are ticked, which is the same test isComplete returns.
 * The button opens the text reader titled "CGU " plus the competition title, showing the
 * competition's cgu text.
 */
package com.ixdatix.culturebd.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.models.Competition;

public class QuestionResponseFinalSlide implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Activity context;
    private Competition competition;
    private QuestionResponseSlide.QuestionResponseSlideDelegate delegate;
    public View vi;

    private CheckBox checkbox_cgu;
    private CheckBox checkbox_disclaimer;

    /**
     * init must run before load, because it creates the views. load has no body here.
     */
    public QuestionResponseFinalSlide(Activity context, QuestionResponseSlide.QuestionResponseSlideDelegate delegate, Competition competition) {
        this.context = context;
        this.delegate = delegate;
        this.competition = competition;

        this.init();
        this.load();
    }

    private void init(){
        this.vi = View.inflate(this.context, R.layout.questionresponse_dialog_final_slide, null);

        this.checkbox_cgu = this.vi.findViewById(R.id.qrdial_checkbox_cgu);
        this.checkbox_disclaimer = this.vi.findViewById(R.id.qrdial_checkbox_disclaimer);

        this.checkbox_disclaimer.setOnCheckedChangeListener(this);
        this.checkbox_cgu.setOnCheckedChangeListener(this);

        this.vi.findViewById(R.id.qrdial_showcgu_button).setOnClickListener(this);
    }

    private void load(){

    }

    public boolean isComplete() {
        return (this.checkbox_cgu.isChecked() && this.checkbox_disclaimer.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(this.delegate != null){
            boolean _isChecked = (this.checkbox_cgu.isChecked() && this.checkbox_disclaimer.isChecked());
            this.delegate.qrsDelegate_onValidate(_isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        PCRouter.sharedInstance().toTextReader("CGU "+this.competition.title, this.competition.cgu).navigateFromActivity(this.context);
    }
}
