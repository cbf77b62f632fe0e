package com.ixdatix.culturebd.models;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.MainActivity;
import com.ixdatix.culturebd.models.db.DB_Book;
import com.ixdatix.culturebd.models.db.DB_Lieu;

import org.json.JSONObject;
import org.junit.Test;

import static com.ixdatix.culturebd.activity.MyListsJobsTest.open;
import static com.ixdatix.culturebd.activity.MyListsJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The models' own rules that the list, album and account jobs rest on. */
public class ModelRulesTest extends JobTestBase {

    /** A list item's short book, a serie or a block without its optional parts still serialises. */
    @Test
    public void partlyLoadedModelsSerialise() throws Exception {
        Book book = new Book();
        book.title = "L'Île aux brumes";
        JSONObject json = book.toJsonObject();
        assertEquals("L'Île aux brumes", json.getString("BDE_ALB_NOM"));
        assertFalse(json.has("publisher"));
        assertFalse(book.hasRealSerie());

        Serie serie = new Serie();
        assertEquals(0, serie.toJsonObject().getJSONArray("albums").length());
        assertFalse(new Block().toJsonObject().has("detail"));
    }

    /** A reply without "pseudo" keeps the user's pseudo, as it does the other fields. */
    @Test
    public void partialUserUpdateKeepsPseudo() throws Exception {
        User user = new User();
        user.pseudo = "Corsaire";
        user.updateFromJsonObject(new JSONObject("{\"name\": \"Dupont\"}"));
        assertEquals("Corsaire", user.pseudo);
        assertEquals("Dupont", user.name);
    }

    /** A price of zero reads as free however it is written; others get a comma and the euro sign. */
    @Test
    public void zeroPriceIsFree() {
        MainActivity main = open("");
        assertEquals(main.getString(R.string.free), new Book().formatPrice("0.00"));
        assertEquals("12,5 €", new Book().formatPrice("12.5"));
    }

    /** A stored publisher finds the synced books it published. */
    @Test
    public void publisherFindsItsBooks() {
        startLoggedIn(open(""));
        DB_Book stored = DB_Book.first(DB_Book.class);
        DB_Lieu publisher = DB_Lieu.findById(DB_Lieu.class, stored.publisher_id);
        assertTrue(publisher.getBook().size() > 0);
    }
}
