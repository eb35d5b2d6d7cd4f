/*
 * Gson fills status and message from the answer's keys of those names; a missing key leaves false
 * or null, which the getters return.
 */
package traditional.couple.suit.editor.admodels;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the feedback answer.
 */
public class Feedback_model {
    @SerializedName("status")
    public boolean status;
    @SerializedName("message")
    public String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
