package vallelin.sdk.rest.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Class for a report response.
 */
public class ReportResponse {
    /**
     * The code is boxed so a missing code stays null, which code() reports as -1.
     */
    @SuppressWarnings("unused")
    @SerializedName("code")
    private Integer mCode;

    @SuppressWarnings("unused")
    @SerializedName("description")
    private String mDescription;

    /**
     * Instances come only from JSON, and Gson uses this no-argument constructor.
     */
    ReportResponse() {}

    /**
     * Returns the report response code.
     *
     * @return The report response code, or -1 if null.
     */
    public int code() {
        int code = -1;
        if (mCode != null) {
            code = mCode;
        }
        return code;
    }

    /**
     * Returns the report response description.
     *
     * @return The report response description.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public String description() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "ReportResponse: {\n" +
                "\tcode: " + mCode +
                "\n\tdescription: " + mDescription +
                "\n}";
    }
}
