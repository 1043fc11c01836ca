/*
 * Lazily builds one shared holder of five font assets. The fonts are loaded in the order of the
 * int constants, so each constant is the index that getTypeFace reads. The first getInstance call
 * loads every font from that context's assets; later calls return the same holder and ignore their
 * context.
 */
package mx.eldanix.cityguide.various;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Vector;

public class TypeFacesContainer {

    private Vector<Typeface> typefaces;

    /**
     * Each constant is a position in typefaces and must match the order of the add calls in the
     * constructor.
     */
    public static int MUSEO_SANZ_900 = 0;
    public static int PROXIMA_NOVA_BOLD = 1;
    public static int PROXIMA_NOVA_EXTRA_BOLD = 2;
    public static int PROXIMA_NOVA_REGULAR = 3;
    public static int PROXIMA_NOVA_SEMI_BOLD = 4;

    private static TypeFacesContainer instance = null;

    private TypeFacesContainer(Context context) {
        typefaces = new Vector<Typeface>();
        typefaces.add(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/MuseoSansCyrl_3.otf"));
        typefaces.add(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/ProximaNova-Bold.otf"));
        typefaces.add(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/ProximaNova-Extrabold.otf"));
        typefaces.add(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/ProximaNova-Regular.otf"));
        typefaces.add(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/ProximaNova-Semibold.otf"));
    }

    public static TypeFacesContainer getInstance(Context context) {
        if (instance == null) {
            instance = new TypeFacesContainer(context);
        }
        return instance;
    }

    public Typeface getTypeFace(int typeface)
    {
        // An index outside 0 to 4 makes Vector.get throw ArrayIndexOutOfBoundsException.
        return this.typefaces.get(typeface);
    }
}
