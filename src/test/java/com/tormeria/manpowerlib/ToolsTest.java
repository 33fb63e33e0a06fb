/*
 * Runs under Robolectric, so Android classes such as Base64, SharedPreferences and activities work
 * in a plain JVM. Each test calls Tools or ObjectSerializer directly and checks the result. The
 * favourites test alone shares state with the app: it reads back, through AppHost.prefs(), the
 * same preferences file the Tools calls write.
 */
package com.tormeria.manpowerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.tormeria.bean.PaisBean;
import com.tormeria.support.AppHost;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of Tools and ObjectSerializer that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void moneyIsFormattedForTheCountryKeyWithoutDecimals() {
        // 12500.7 is rounded up to 12,501 rather than cut to 12,500, and the MX key groups
        // thousands with a comma.
        assertEquals("$12,501", Tools.moneyFormatNotDecimal(12500.7, "MX"));
        String colombia = Tools.moneyFormatNotDecimal(12500.7, "CO");
        // For Colombia only the dollar sign and the dot-grouped digits are fixed, leaving whatever
        // lies between them free.
        assertTrue(colombia, colombia.startsWith("$") && colombia.endsWith("12.501"));
    }

    @Test
    public void numberParsersTolerateEmptyAndBadText() {
        // Surrounding spaces are trimmed, and empty text, the word null and a null reference all
        // give 0 instead of throwing.
        assertEquals(12, Tools.returnInteger(" 12 "));
        assertEquals(0, Tools.returnInteger(""));
        assertEquals(0, Tools.returnInteger("null"));
        assertEquals(0, Tools.returnInteger(null));
        assertEquals(1500.5, Tools.returnDouble("1500.5"), 0);
        assertEquals(0, Tools.returnDouble("abc"), 0);
        // True is accepted in any letter case, and so is 1; empty text gives false.
        assertTrue(Tools.returnBoolean("TRUE"));
        assertTrue(Tools.returnBoolean("1"));
        assertFalse(Tools.returnBoolean(""));
    }

    @Test
    public void localFavouritesStayPlainIdsWithNoEmptyTokens() {
        // A created activity supplies the Context whose preferences, named by AppHost.PREFS, hold
        // the list.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A new id returns true; a repeated id returns false and leaves the list as it was, which
        // reads 12,5 in the order the ids were added.
        assertTrue(Tools.addFavoritesLocal(activity, "12", AppHost.PREFS));
        assertTrue(Tools.addFavoritesLocal(activity, "5", AppHost.PREFS));
        assertFalse("the same one twice", Tools.addFavoritesLocal(activity, "12", AppHost.PREFS));
        assertEquals("12,5", AppHost.prefs().getString("localFavorites", null));
        Tools.removeFavoritesLocal(activity, "12", AppHost.PREFS);
        assertEquals("5", AppHost.prefs().getString("localFavorites", null));
        Tools.removeFavoritesLocal(activity, "5", AppHost.PREFS);
        // Removing the last id leaves an empty string, neither null nor a stray comma.
        assertEquals("", AppHost.prefs().getString("localFavorites", null));
    }

    @Test
    public void jsonIsValidAsObjectOrArrayOnly() {
        assertTrue(Tools.isJSONValid("{\"code\":200}"));
        assertTrue(Tools.isJSONValid("[{\"uni_activo\":1}]"));
        // Text that is neither an object nor an array, such as an XML reply, is refused.
        assertFalse(Tools.isJSONValid("<loginUsuarioResponse/>"));
    }

    @Test
    public void serializedBeanComesBackAndADamagedStringIsRefused() throws Exception {
        PaisBean pais = new PaisBean();
        pais.setIdPais(12);
        pais.setClaveManpower("CO");
        PaisBean back = (PaisBean) ObjectSerializer.deserialize(ObjectSerializer.serialize(pais));
        assertEquals(12, back.getIdPais());
        assertEquals("CO", back.getClaveManpower());
        try {
            // Base64 text whose bytes are not a Java serialization stream must raise IOException
            // rather than return an object.
            ObjectSerializer.deserialize(android.util.Base64.encodeToString("not a serialized bean".getBytes(), android.util.Base64.NO_WRAP));
            fail();
        } catch (IOException expected) {
        }
    }
}
