package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtils {

    // Look in the Assets Folder to the correct names
    // Put here the names of Typeface form your Assets Folder

    /**
     * Fonts files location
     * */
    private static final String HELVETICA_NEUE = "HelveticaNeue-Roman.otf";
    private static final String HELVETICA_NEUE_MEDIUM = "HelveticaNeue-Medium.otf";
    private static final String HELVETICA_NEUE_BOLD = "HelveticaNeue-Bold.otf";

    /**
     * Each call builds a new Typeface from the asset file, so callers that reuse a font should
     * keep the returned instance. The file name must match the asset exactly.
     */
    public static Typeface helveticaNeue(Context context) {
        return Typeface.createFromAsset(context.getAssets(), HELVETICA_NEUE);
    }

    public static Typeface helveticaNeueMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), HELVETICA_NEUE_MEDIUM);
    }

    public static Typeface helveticaNeueBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), HELVETICA_NEUE_BOLD);
    }
}
