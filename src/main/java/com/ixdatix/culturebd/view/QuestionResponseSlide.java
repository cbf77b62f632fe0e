/*
 * Builds one question page for a competition dialog. construct stores the inputs and calls init,
 * which inflates the page and passes max_img_size to the MTImageView. It then calls load, which
 * fills the labels, loads any image and adds the answer controls. A sub-question gets one numeric
 * EditText; any other question gets one RadioButton per response. The buttons sit directly in the
 * LinearLayout root rather than in a RadioGroup, so onCheckedChanged unchecks the others itself.
 * Answers go to question.selectedResponseId and to the delegate.
 */
package com.ixdatix.culturebd.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.ImageLoaderHelper;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.models.CompetitionQuestionResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QuestionResponseSlide implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    private CompetitionQuestionResponse question;
    private QuestionResponseSlideDelegate delegate;
    private int questionNumber;
    private ArrayList<RadioButton> responseButton;

    public View vi;
    private LinearLayout container;
    private TextView questionLabel;
    private TextView questionNumberLabel;
    private MTImageView questionImage;

    /**
     * init copies this into the image view's mt_max_height only once, so a later change here does
     * not reach the view. A value of 0 means no height cap.
     */
    public int max_img_size = 0;

    /**
     * Same as the five-argument form with max_img_size set to 0.
     */
    public QuestionResponseSlide(Context context, QuestionResponseSlideDelegate delegate, CompetitionQuestionResponse question, int questionNumber) {
        this.construct(context, delegate, question, questionNumber, 0);
    }

    public QuestionResponseSlide(Context context, QuestionResponseSlideDelegate delegate, CompetitionQuestionResponse question, int questionNumber, int max_img_size) {
        this.construct(context, delegate, question, questionNumber, max_img_size);
    }

    /**
     * Fields are set before init because init reads max_img_size. init runs before load because
     * load fills the views that init finds.
     */
    private void construct(Context context, QuestionResponseSlideDelegate delegate, CompetitionQuestionResponse question, int questionNumber, int max_img_size){
        this.context = context;
        this.delegate = delegate;
        this.question = question;
        this.responseButton = new ArrayList<>();
        this.questionNumber = questionNumber;
        this.max_img_size = max_img_size;
        this.init();
        this.load();
    }

    private void init(){
        this.vi = View.inflate(this.context, R.layout.questionresponse_dialog_slide, null);
        this.questionLabel = this.vi.findViewById(R.id.question);
        this.questionNumberLabel = this.vi.findViewById(R.id.questionNumber);
        this.questionImage = this.vi.findViewById(R.id.questionImg);
        this.questionImage.mt_max_height = this.max_img_size;
        // The inflated root is cast to LinearLayout, so the answer controls are added after the
        // layout's own children.
        this.container = (LinearLayout) this.vi;
    }

    private void load(){
        String qlabel = "";
        // A sub-question gets a fixed prefix. Any other question uses the prefix resource as a
        // format string, with questionNumber as its argument.
        if(this.question.question_sub){
            qlabel = this.context.getString(R.string.competition_question_sub_prefix);
        }else{
            qlabel = String.format(this.context.getString(R.string.competition_question_prefix), this.questionNumber);
        }

        this.questionNumberLabel.setText(qlabel);
        this.questionLabel.setText(this.question.libl);

        // Without an image URL nothing is loaded, and MTImageView falls back to default measuring
        // while it has no drawable.
        if(!Utils.isNullOrEmpty(this.question.img)){
            ImageLoader.getInstance().displayImage(this.question.img, this.questionImage, ImageLoaderHelper.sharedInstance().getOption_liste_nocouv());
        }


        if(this.question.question_sub){
            EditText editInput = new EditText(this.context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editInput.setBackgroundTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.colorPrimary)));
            }

            editInput.setTypeface(ResourcesCompat.getFont(this.context, R.font.primary));
            editInput.setTextColor(this.context.getResources().getColor(R.color.simpleText));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            editInput.setLayoutParams(layoutParams);

            // The number input class asks the keyboard for digits, but the value is still handled
            // as a string.
            editInput.setInputType(InputType.TYPE_CLASS_NUMBER);


            editInput.addTextChangedListener(new TextWatcher() {

                // Runs after each edit with the full current text, so clearing the field stores
                // and reports an empty string. Without a delegate, the answer is not stored
                // either.
                public void afterTextChanged(Editable s) {
                    String response_value = s.toString();

                    if(delegate != null) {
                        question.selectedResponseId = response_value;
                        delegate.qrsDelegate_onResponseSelected(response_value, question);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });


            this.container.addView(editInput);
        }else{
            for (CompetitionQuestionResponse response : this.question.responses){
                RadioButton btn_response = new RadioButton(this.context);
                btn_response.setTypeface(ResourcesCompat.getFont(this.context, R.font.primary));
                btn_response.setTextColor(this.context.getResources().getColor(R.color.simpleText));
                btn_response.setText(response.libl);
                btn_response.setTextSize(16);
                // The tag holds the response id, which onCheckedChanged reads back as a String and
                // reports.
                btn_response.setTag(response.id);
                btn_response.setOnCheckedChangeListener(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Tints the button black while disabled and colorPrimary while enabled. This
                    // runs only on Lollipop and later.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_enabled}, //disabled
                                    new int[]{android.R.attr.state_enabled} //enabled
                            },
                            new int[]{
                                    Color.BLACK //disabled
                                    , this.context.getResources().getColor(R.color.colorPrimary) //enabled
                            }
                    );
                    btn_response.setButtonTintList(colorStateList);//set the color tint list
                    btn_response.invalidate();
                }

                // Kept in responseButton so that onCheckedChanged can clear the other buttons.
                this.responseButton.add(btn_response);
                this.container.addView(btn_response);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String responseId = (String) buttonView.getTag();

        if(isChecked){
            for(RadioButton btn : this.responseButton){
                if(btn != buttonView){
                    btn.setChecked(false);
                }
            }

            this.question.selectedResponseId = responseId;
            if(delegate != null) delegate.qrsDelegate_onResponseSelected(responseId, this.question);
        }
    }

    /**
     * Implemented by the owner of both slide types. This class calls
     * qrsDelegate_onResponseSelected, and QuestionResponseFinalSlide calls qrsDelegate_onValidate.
     */
    public interface QuestionResponseSlideDelegate {
        public void qrsDelegate_onResponseSelected(String responseId, CompetitionQuestionResponse question);
        public void qrsDelegate_onValidate(boolean isComplete);
    }
}
