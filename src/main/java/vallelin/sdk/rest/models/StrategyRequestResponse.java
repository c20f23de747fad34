package vallelin.sdk.rest.models;

import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * A class representing a strategy payload. This object can be saved to and restored from a
 * file as JSON by using the {@link #save(StrategyRequestResponse, File)} and
 * {@link #restore(File)} static methods.
 */
public class StrategyRequestResponse {
    @SuppressWarnings("unused")
    @SerializedName("strategies")
    private ArrayList<Strategy> mStrategies;

    /**
     * Reads a file and tries to return a populated {@code StrategyRequestResponse} object.
     *
     * @param loadFile File that will contain the data as JSON string.
     * @return A populated {@code StrategyRequestResponse}.
     * @throws IOException An IO problem occurred while reading the file.
     */
    public static StrategyRequestResponse restore(File loadFile) throws IOException {
        // The file is read as UTF-8 to match save(). An empty file yields null from Gson rather
        // than an empty response.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(loadFile), "UTF-8");
        StringBuilder stringBuilder = new StringBuilder();
        char[] buffer = new char[1024];

        int read;
        try {
            // read() returns -1 at end of stream, and only the characters actually read are appended.
            while ((read = reader.read(buffer)) > 0) {
                stringBuilder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return new GsonBuilder().create().fromJson(stringBuilder.toString(),
                StrategyRequestResponse.class);
    }

    /**
     * Saves the JSON representation of the given response to the file specified by the
     * {@code saveFile} parameter.
     *
     * @param response The response to save to a file.
     * @param saveFile File to save serialized data into.
     * @throws IOException The file could not be created or written.
     */
    public static void save(StrategyRequestResponse response, File saveFile) throws IOException {
        // Fails with the path in the message when the file is missing and cannot be created.
        if (!saveFile.exists() && !saveFile.createNewFile()) {
            throw new IOException("Can not create file " + saveFile.getAbsolutePath());
        }
        String jsonString = new GsonBuilder().create().toJson(response);
        // With append set to false, existing content is replaced rather than extended.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(saveFile, false),
                "UTF-8");
        try {
            writer.write(jsonString);
        } finally {
            writer.close();
        }
    }


    /**
     * Returns the number of strategies in this object.
     *
     * @return The number of strategies.
     */
    public int numberOfStrategies() {
        return (mStrategies == null) ? 0 : mStrategies.size();
    }

    /**
     * Gets a strategy at the selected index.
     *
     * @param index The index of the strategy to find.
     * @return The strategy at the index or null.
     */
    @Nullable
    public Strategy strategyAt(int index) {
        // An index at or past the end, or a missing strategies list, gives null.
        return (mStrategies != null && index < mStrategies.size()) ? mStrategies.get(index) : null;
    }
}
