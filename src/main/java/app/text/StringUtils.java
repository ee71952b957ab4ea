/*
 * Static helpers that build strings by concatenation or StringBuilder appends. The methods that
 * take a builder change the caller's builder, and most of them return its whole text rather than
 * only the part they added.
 */
package app.text;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import core.common.util.helper.EventLogger;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    /**
     * Returns everything in sb after the append, so any earlier contents appear in the result too.
     */
    public static String appendExceptionLabel(RecyclerView rec, StringBuilder sb) {
        sb.append(rec.exceptionLabel());
        return sb.toString();
    }

    public static String concatWithInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The fragment is inserted through its toString(), and a null argument becomes the text
     * "null".
     */
    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatWithLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        sb.append(a).append(b);
        return sb.toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription()).append(suffix);
        return sb.toString();
    }

    public static StringBuilder startBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * sb receives the formatted value, but the returned builder is new and holds only suffix, so
     * callers must read the formatted text from sb.
     */
    public static StringBuilder appendFormatted(String value, StringBuilder sb, String suffix) {
        sb.append(EventLogger.format(value));
        return new StringBuilder().append(suffix);
    }

    public static StringBuilder joinToBuilder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
