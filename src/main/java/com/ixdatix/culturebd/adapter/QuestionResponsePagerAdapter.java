/*
 * Pages through a list of competition question responses, one page per entry showing its libl
 * text. Each page view is both added to the container and returned as the page key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.ixdatix.culturebd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.models.CompetitionQuestionResponse;

import java.util.ArrayList;

public class QuestionResponsePagerAdapter extends PagerAdapter {

    private Context context;

    private ArrayList<CompetitionQuestionResponse> src;

    public QuestionResponsePagerAdapter(Context context, ArrayList<CompetitionQuestionResponse> src) {
        this.context = context;
        this.src = src;
    }

    @Override
    public int getCount() {
        return (src != null) ? src.size() : 0;
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A null list or an out-of-range position yields no page.
        if(src == null || position >= src.size())
            return null;
        CompetitionQuestionResponse response = src.get(position);

        // The page is inflated without a parent and added to the pager explicitly below.
        View inflatedView = View.inflate(context, R.layout.questionresponse_dialog_slide, null);

        TextView textBody = inflatedView.findViewById(R.id.question);
        textBody.setText(response.libl);


        collection.addView(inflatedView);

        return inflatedView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
