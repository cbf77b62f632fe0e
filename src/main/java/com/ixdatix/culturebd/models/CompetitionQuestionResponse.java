/*
 * Parses competition questions and their answers into one class that is used for both. The
 * presence of JEU_JQU_ID marks a question; without it, the JEU_JRQ_* keys are read as an answer.
 * parseData walks an object of entries, each with a "Q" question and, unless it is a sub question,
 * an "R" object of answers. It attaches those answers to the question's responses list. A
 * question's goodResponseId holds the id of one of its answers.
 */
package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.components.MT.MTJson;
import com.ixdatix.culturebd.components.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionQuestionResponse extends Model {
    public String libl;
    public int ord_display;
    public boolean question_sub;
    public String goodResponseId;
    public ArrayList<CompetitionQuestionResponse> responses;
    public String selectedResponseId;
    public String img;

    public String result_goodResponse;
    public String result_explain;
    public String result_knowMore;

    //------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------
    public CompetitionQuestionResponse(JSONObject data) {
        loadFromJsonObject(data);
    }

    public CompetitionQuestionResponse() {
        super();
    }

    //------------------------------------------------------------------------------
    //PARSE METHOD
    //------------------------------------------------------------------------------
    @Override
    public void loadFromJsonObject(JSONObject data) {

        MTJson info = new MTJson(data);

        // The question id is read first; an empty result means the object is an answer, and the
        // answer keys are read instead.
        this.id = info.get("JEU_JQU_ID", "");

        if (Utils.isNullOrEmpty(this.id)) {
            this.id = info.get("JEU_JRQ_ID", "");
            this.libl = info.get("JEU_JRQ_LIBL", "");
            // Order defaults to 99 when the key is absent, so entries without an order take a
            // large value.
            this.ord_display = info.get("JEU_JRQ_ORD_AFC", 99);

        } else {
            this.libl = info.get("JEU_JQU_LIBL", "");
            this.ord_display = info.get("JEU_JQU_ORD_AFC", 99);
            // The sub-question flag is a string defaulting to "N" and is turned into a boolean by
            // isTrue; parseData uses it to decide whether to read answers.
            this.question_sub = isTrue(info.get("JEU_JQU_IND_SBS", "N"));
            this.goodResponseId = info.get("JEU_JQU_JRQ_ID", "");
            this.img = info.get("img", "");

            // Defaults to "0" when the question carries no result.
            this.result_goodResponse = info.get("good_response", "0");
            this.result_explain = info.get("JEU_JQU_TXT_DCV", "");
            this.result_knowMore = info.get("JEU_JQU_URL_PSP", "");

        }

    }

    /**
     * data must not be null. Each entry needs a "Q" object, plus an "R" object unless it is a sub
     * question. If either is missing, that whole entry is dropped. Results follow key iteration
     * order and are not sorted by ord_display.
     */
    public static ArrayList<CompetitionQuestionResponse> parseData(JSONObject data) {
        ArrayList<CompetitionQuestionResponse> list = new ArrayList<CompetitionQuestionResponse>();

        Iterator<?> keys = data.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                JSONObject currItem = data.getJSONObject(key);
                JSONObject currQuestion = currItem.getJSONObject("Q");
                CompetitionQuestionResponse quest = new CompetitionQuestionResponse(currQuestion);

                // Always non-null, even for sub questions, which keep an empty list.
                quest.responses = new ArrayList<>();

                if (!quest.question_sub) {
                    JSONObject currResponses = currItem.getJSONObject("R");

                    Iterator<?> respKeys = currResponses.keys();
                    while (respKeys.hasNext()) {
                        String respkey = (String) respKeys.next();

                        // Each value under "R" must be an object. Otherwise JSONException drops
                        // the whole question, including the answers already collected for it.
                        JSONObject currRes = currResponses.getJSONObject(respkey);
                        CompetitionQuestionResponse response = new CompetitionQuestionResponse(currRes);

                        quest.responses.add(response);
                    }
                }

                // The question is added only after all its answers parsed, so a failure leaves no
                // partial question in the list.
                list.add(quest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
