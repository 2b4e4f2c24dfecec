package tv.aio.android.client.helpers;

import android.text.Html;

public class StringUtils {

    /**
     * Cleans the given string of all html-tags & formatting, and leading and trailing white space
     *
     * @param dirtyText String to be cleaned
     * @return the cleaned string
     */
    public static String cleanTextField(String dirtyText){
        return cleanTextField(dirtyText, true);
    }

    /**
     * Cleans the given string of all html-tags & formatting, and leading and trailing white space
     *
     * @param dirtyText String to be cleaned
     * @param newlineAllowed Should escaped newline sequences ("\\n") be allowed or removed
     * @return the cleaned string
     */
    public static String cleanTextField(String dirtyText, boolean newlineAllowed) {
        // Null input is treated as empty, so the result is never null.
        if (dirtyText == null) {
            dirtyText = "";
        }

        //Format all html text to string with no formatting tags.
        dirtyText = Html.fromHtml(dirtyText).toString();

        //The regex below matches a literal backslash followed by "n"
        if (!newlineAllowed) {
            // This removes only the two-character sequence backslash-n. Real line breaks are kept.
            dirtyText = dirtyText.replaceAll("\\\\n", "");
        }

        // Trimming comes last so that whitespace left by the conversion or the removal is also
        // stripped.
        return dirtyText.trim();
    }
}
