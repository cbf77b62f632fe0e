package com.ixdatix.culturebd.components;

import com.ixdatix.culturebd.models.Book;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class SignatureAndDatesTest {

    /** The request signature is the digest the server recomputes from the same parts. */
    @Test
    public void signatureMatchesTheServersCheck() throws Exception {
        String signed = Crypto.SHA1("YOUR_API_SECRET_KEY" + "POST" + "/user/auth" + "1700000000" + "{\"login\":\"é\"}");
        assertEquals(signed, StubServer.signature("POST", "/user/auth", "1700000000", "{\"login\":\"é\"}"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypto.SHA1("abc"));
    }

    /** Server dates become dd/MM/yyyy, release dates a French month and year, or the year alone when the month is unknown. */
    @Test
    public void datesAreShownInTheirFrenchForms() {
        Book book = new Book();
        assertEquals("07/03/2015", book.formatDate("2015-03-07", "yyyy-MM-dd"));
        assertEquals("", book.formatDate("07/03/2015", "yyyy-MM-dd"));
        DateHelper dh = new DateHelper();
        assertEquals("Mars 2015", dh.getMonthYearDate("2015-03-07"));
        assertEquals("2015", dh.getMonthYearDate("2015-00-00"));
        assertEquals("", dh.getMonthYearDate(""));
    }
}
