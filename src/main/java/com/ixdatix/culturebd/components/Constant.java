/*
 * Gathers, in one class, the string constants that other code can refer to by name, grouped by
 * section comments into account, registration, series, book, author, collection, review, block,
 * message, game, quiz, search, download, collection-item, payment and competition groups. Every
 * member is a public static final String initialised with a literal, so each is a compile-time
 * constant that the Java compiler copies into every class that reads it. A changed value reaches a
 * calling class only after that class is recompiled as well. There are no methods, no mutable
 * state and no call order. Values compare as exact, case-sensitive strings, and many constants in
 * different sections hold the same value.
 */
package com.ixdatix.culturebd.components;

/**
 * The class declares no constructor, so Java supplies the implicit no-argument one, but an
 * instance carries no state; members are read as Constant.NAME.
 */
public class Constant {

    // Default Keys
    public static final String COMMON_KEY_BOOK_ID = "book_id";
    /**
     * The value "platform" is not equal to REGISTERPUSH_KEY_APP_PLATFORM, whose value is "a_p".
     * COMMON_KEY_BOOK_ID above holds "book_id", the same string as DOWNLOAD_KEY_IDBOOK, so those
     * two names are interchangeable wherever only the value is compared.
     */
    public static final String COMMON_KEY_PLATFORM = "platform";

    //------------------------- ACTIVITIES ----------------------------------------------------

    //MainActivity Keys
    public static final String ACTIVITY_MAIN_OPENMYBOOK = "openMyBook";

    // ------------------------- ACCOUNT ----------------------------------------------------
    public static final String ACCOUNT_KEY_AUTHKEY = "token";
    /**
     * ACCOUNT_KEY_AUTHKEY above holds "token", equal under String.equals to
     * REGISTERPUSH_KEY_TOKEN. Changing one of them alone makes the two stop matching.
     */
    public static final String ACCOUNT_KEY_LOGIN = "login";
    public static final String ACCOUNT_KEY_PASSWORD = "password";
    /**
     * "id" is the value of many constants here, among them TAG_KEY_ID, COMMENT_KEY_ID,
     * SMSG_KEY_ID, API_KEY_ID, QUIZ_KEY_ID and SERIE_KEY_AUTHORS_ID. A search for the literal
     * therefore finds far more than account code.
     */
    public static final String ACCOUNT_KEY_ID = "id";
    public static final String ACCOUNT_KEY_EMAIL = "email";
    /**
     * The value "pseudo" is also held by REVIEW_KEY_MEMBER_PSEUDO and COMMENT_KEY_PSEUDO.
     */
    public static final String ACCOUNT_KEY_PSEUDO = "pseudo";
    public static final String ACCOUNT_KEY_BIRTHDAY = "birthday";
    public static final String ACCOUNT_KEY_CIVILITY = "civility";
    /**
     * "first_name" is unrelated to AUTHOR_KEY_FIRSTNAME, whose value is the upper-case
     * "BDE_PFN_PRENOM".
     */
    public static final String ACCOUNT_KEY_FIRSTNAME = "first_name";
    /**
     * The value "name" equals SERIE_KEY_AUTHORS_NAME.
     */
    public static final String ACCOUNT_KEY_NAME = "name";
    public static final String ACCOUNT_KEY_USERNAME = "username";
    public static final String ACCOUNT_KEY_ADDR1 = "addr1";
    public static final String ACCOUNT_KEY_ADDR2 = "addr2";
    public static final String ACCOUNT_KEY_CP = "cp";
    public static final String ACCOUNT_KEY_TOWN = "town";
    public static final String ACCOUNT_KEY_COUNTRY = "country";
    /**
     * The value "avatar" is shared with REVIEW_KEY_MEMBER_AVATAR.
     */
    public static final String ACCOUNT_KEY_AVATAR = "avatar";
    public static final String ACCOUNT_KEY_DESCRIPTION = "description";
    /**
     * Comparisons use the value "newsletter", not the longer wording of the constant's name.
     */
    public static final String ACCOUNT_KEY_NEWSLETTER_OPTIN = "newsletter";

    public static final String ACCOUNT_KEY_UPDATE_DATA = "data";

    // ------------------------- REGISTRATION ----------------------------------------------------
    public static final String REGISTERPUSH_KEY_USERDATA = "userData";
    /**
     * The value "token" is the same as ACCOUNT_KEY_AUTHKEY's.
     */
    public static final String REGISTERPUSH_KEY_TOKEN = "token";
    /**
     * These short values, such as "d_sdk" and "a_v", are the exact strings compared. Renaming a
     * constant leaves behaviour unchanged, but editing a value changes the string that every
     * recompiled caller uses.
     */
    public static final String REGISTERPUSH_KEY_DEVICESDK = "d_sdk";
    public static final String REGISTERPUSH_KEY_APP_VERSION = "a_v";
    public static final String REGISTERPUSH_KEY_APP_PLATFORM = "a_p";
    public static final String REGISTERPUSH_KEY_DEVICEMODEL = "d_mod";
    public static final String REGISTERPUSH_KEY_DEVICEMANUFACTURER = "d_man";
    public static final String REGISTERPUSH_KEY_DEVICESW = "d_sw";

    // ------------------------- SERIES ----------------------------------------------------
    public static final String REGISTERPUSHSERIE_KEY_SERIEID = "serie_id";

    // ------------------------- GENERIC ----------------------------------------------------
    public static final String QUERY_KEY_IDENTIFIER = "url";
    /**
     * QUERY_KEY_IDENTIFIER above holds "url", the same as SEARCHBOOK_KEY_URL. The value "title"
     * here equals SEARCHBOOK_KEY_TITLE, COMMENT_KEY_TITLE, COMPETITION_KEY_TITLE and
     * QUIZ_KEY_TITLE.
     */
    public static final String QUERY_KEY_TITLE = "title";
    public static final String QUERY_KEY_BOOKS = "books";
    /**
     * "queryUrl" is camel-case and distinct from "url" above. Because matching is case-sensitive,
     * "queryurl" would not equal it.
     */
    public static final String QUERY_QUEY_URL = "queryUrl";

    /**
     * "created_at" and "updated_at" are repeated under other names in the series, book, author and
     * collection-item sections, all equal to these two.
     */
    public static final String MODEL_KEY_CREATED_AT = "created_at";
    public static final String MODEL_KEY_UPDATED_AT = "updated_at";

    // ------------------------- SERIES ----------------------------------------------------
    public static final String SERIE_KEY_ALBUMS = "albums";
    public static final String SERIE_KEY_AUTHORS = "authors";
    /**
     * Upper-case values with a BDE_ prefix and lower-case values such as "authors" sit side by
     * side in this group. Each must be spelled exactly, since a change of case makes a different
     * string.
     */
    public static final String SERIE_KEY_DESCRIPTION = "BDE_SER_DSC";
    public static final String SERIE_KEY_FIRST_COVER = "first_cover";
    /**
     * "BDE_SER_ID" differs from REGISTERPUSHSERIE_KEY_SERIEID, which holds "serie_id", so the two
     * series identifiers cannot stand in for each other.
     */
    public static final String SERIE_KEY_ID = "BDE_SER_ID";
    public static final String SERIE_KEY_IS_FOLLOWED = "is_followed";
    public static final String SERIE_KEY_LAST_COVER = "last_cover";
    public static final String SERIE_KEY_NAME = "BDE_SER_NOM";
    public static final String SERIE_KEY_GENRES = "genres";
    public static final String SERIE_KEY_SYNOPSIS = "synopsis";
    /**
     * The value "public" is also held by QUIZ_KEY_PUBLIC.
     */
    public static final String SERIE_KEY_TARGET = "public";
    public static final String SERIE_KEY_THEMES = "themes";
    public static final String SERIE_KEY_TMS = "BDE_SER_TMS";
    public static final String SERIE_KEY_TYPE = "type";
    public static final String SERIE_KEY_URL = "BDE_SER_URL_SITE";
    /**
     * These two repeat the values of MODEL_KEY_UPDATED_AT and MODEL_KEY_CREATED_AT.
     */
    public static final String SERIE_KEY_UPDATED_AT = "updated_at";
    public static final String SERIE_KEY_CREATED_AT = "created_at";
    public static final String SERIE_KEY_STATUS = "status";
    public static final String SERIE_KEY_STATUS_LIBL = "BDE_STS_LIBL";
    public static final String SERIE_KEY_AUTHORS_ID = "id";
    public static final String SERIE_KEY_AUTHORS_NAME = "name";
    public static final String SERIE_KEY_PLANCHE = "planche";
    /**
     * "note" differs by one letter from BOOK_KEY_RATES, which is "notes", so the two never match
     * each other.
     */
    public static final String SERIE_KEY_RATE = "note";
    public static final String SERIE_KEY_RATE_AVERAGE = "average";

    // ------------------------- BOOKS ----------------------------------------------------
    public static final String BOOK_KEY_AFFILIATES_URL = "affiliate";
    public static final String BOOK_KEY_AUTO_EDIT = "BDE_ALB_IND_AUTO_EDT";
    public static final String BOOK_KEY_BANDE_ANNONCE = "bande_annonce";
    public static final String BOOK_KEY_COLLECTION_ID = "BDE_ALB_COL_ID";
    /**
     * Several book topics come in pairs of a lower-case value and an upper-case BDE_ALB_ value.
     * Collection, format, oeuvre and publisher each have one of each, and the pair members are
     * different strings.
     */
    public static final String BOOK_KEY_COLLECTION = "collection";
    public static final String BOOK_KEY_COUV = "couv";
    public static final String BOOK_KEY_CREATEDAT = "created_at";
    public static final String BOOK_KEY_CYCLE = "BDE_ALB_CYC";
    public static final String BOOK_KEY_DATE_IMPRESSION = "BDE_ALB_DAT_IMP";
    public static final String BOOK_KEY_DEPOT_LEGAL = "BDE_ALB_DAT_DEP_LEG";
    public static final String BOOK_KEY_DETAIL = "BDE_ALB_INF_EDT";
    public static final String BOOK_KEY_EAN = "BDE_ALB_EAN";
    public static final String BOOK_KEY_EDITION_BROCHE = "BDE_ALB_IND_EDT_BCH";
    public static final String BOOK_KEY_EDITION_LIMITE = "BDE_ALB_IND_EDT_LMT";
    public static final String BOOK_KEY_EDITION_ORIGINAL = "BDE_ALB_IND_EDT_ORI";
    public static final String BOOK_KEY_FORMAT = "format";
    /**
     * "BDE_ALB_FAL_ID" is not the same as FORMAT_KEY_ID's "BDE_FAL_ID" further down, so the
     * book-level and format-level identifiers stay separate strings.
     */
    public static final String BOOK_KEY_FORMAT_ID = "BDE_ALB_FAL_ID";
    public static final String BOOK_KEY_HORS_SERIE = "BDE_ALB_IND_HRS_SER";
    public static final String BOOK_KEY_ID = "BDE_ALB_ID";
    public static final String BOOK_KEY_IMAGES = "images";
    /**
     * This value is the text "160", not a number. A caller that has the int 160 must convert it,
     * for example with String.valueOf, before comparing, or the comparison fails.
     */
    public static final String BOOK_KEY_IMAGE_160 = "160";
    public static final String BOOK_KEY_IMAGE_ORIGINAL = "original";
    public static final String BOOK_KEY_INTEGRAL = "BDE_ALB_IND_INT";
    public static final String BOOK_KEY_ISBN = "BDE_ALB_ISBN";
    public static final String BOOK_KEY_LANGUE_ID = "BDE_ALB_LNG_ID";
    public static final String BOOK_KEY_OEUVRE = "oeuvre";
    /**
     * "BDE_ALB_OEU_ID" differs from OEUVRE_KEY_ID, which is "BDE_OEU_ID".
     */
    public static final String BOOK_KEY_OEUVRE_ID = "BDE_ALB_OEU_ID";
    public static final String BOOK_KEY_PAGES = "BDE_ALB_NBR_PAG";
    public static final String BOOK_KEY_PREVIEW = "preview";
    /**
     * "preview" above and "BDE_ALB_IND_PRV" here are unrelated strings, so neither can replace the
     * other.
     */
    public static final String BOOK_KEY_PREVIEW_INDICATOR = "BDE_ALB_IND_PRV";
    public static final String BOOK_KEY_PRICE = "BDE_ALB_PRX";
    public static final String BOOK_KEY_RATES = "notes";
    /**
     * "myNote" is camel-case, unlike the other lower-case values in this group.
     */
    public static final String BOOK_KEY_RATE_MINE = "myNote";
    public static final String BOOK_KEY_RATE_PRESS = "presse";
    public static final String BOOK_KEY_RATE_READER = "lecteur";
    public static final String BOOK_KEY_RATE_INTERN = "interne";
    public static final String BOOK_KEY_RELATED_GAME = "related_game";
    public static final String BOOK_KEY_PUBLISHER = "publisher";
    /**
     * "BDE_ALB_LIE_ID" differs from LIEU_KEY_ID's "BDE_LIE_ID" and from COLLECTION_KEY_LIEU_ID's
     * "BDE_COL_LIE_ID".
     */
    public static final String BOOK_KEY_PUBLISHER_ID = "BDE_ALB_LIE_ID";
    public static final String BOOK_KEY_RELEASEDATE = "BDE_ALB_DAT_PRT";
    public static final String BOOK_KEY_REVIEW = "cbd_review";
    public static final String BOOK_KEY_SERIE_IS_FOLLOWED = "serie_is_followed";
    public static final String BOOK_KEY_SERIE_NEXT_BOOK = "serie_next_book";
    public static final String BOOK_KEY_SERIE_PREV_BOOK = "serie_prev_book";
    /**
     * The value "synopsis" equals SERIE_KEY_SYNOPSIS.
     */
    public static final String BOOK_KEY_SYNOPSIS = "synopsis";
    public static final String BOOK_KEY_TITLE = "BDE_ALB_NOM";
    /**
     * Three different tome strings exist: "BDE_ALB_TOM" here, OEUVRE_KEY_TOME's "BDE_OEU_TOM_SER"
     * and SEARCHBOOK_KEY_TOME's "tome".
     */
    public static final String BOOK_KEY_TOME = "BDE_ALB_TOM";
    public static final String BOOK_KEY_UPDATEDAT = "updated_at";
    public static final String BOOK_KEY_URL = "BDE_ALB_URL_SITE";

    // ------------------------- BOOK AROUND ----------------------------------------------------
    public static final String BA_KEY_IMG = "img";
    /**
     * BA_KEY_IMG above holds "img", as do SMSG_KEY_IMG, COMPETITIONRESPONSE_KEY_IMG,
     * COMPETITION_KEY_IMG and QUIZ_KEY_IMG. AROUND_KEY_IMG instead holds "img_src".
     */
    public static final String BA_KEY_MEDIA_ID = "media_id";
    public static final String BA_KEY_VIDEO_ID = "video_id";

    // ------------------------- FORMATS ----------------------------------------------------
    public static final String FORMAT_KEY_ID = "BDE_FAL_ID";
    public static final String FORMAT_KEY_NAME = "BDE_FAL_LIBL";

    // ------------------------- LIEUX ----------------------------------------------------
    public static final String LIEU_KEY_ID = "BDE_LIE_ID";
    public static final String LIEU_KEY_NAME = "BDE_LIE_LIBL";
    public static final String LIEU_KEY_URL = "BDE_LIE_URL_SITE";

    // ------------------------- REVIEWS ----------------------------------------------------
    public static final String REVIEW_KEY_BLOCK = "bloc";
    /**
     * REVIEW_KEY_BLOCK above is "bloc", without a trailing k.
     */
    public static final String REVIEW_KEY_DATE = "BDE_CIN_DAT_MIS_LNG";
    public static final String REVIEW_KEY_MEMBER = "membre";
    public static final String REVIEW_KEY_MEMBER_AVATAR = "avatar";
    public static final String REVIEW_KEY_MEMBER_PSEUDO = "pseudo";
    public static final String REVIEW_KEY_RATE = "BDE_CIN_NOT_GEN";
    public static final String REVIEW_KEY_RATE_DRAW = "BDE_CIN_NOT_DES";
    public static final String REVIEW_KEY_RATE_HISTO = "BDE_CIN_NOT_SCN";
    /**
     * "critique" differs from BOOK_KEY_REVIEW, which is "cbd_review".
     */
    public static final String REVIEW_KEY_REVIEW_DETAIL = "critique";

    // ------------------------- AUTHORS ----------------------------------------------------
    public static final String AUTHOR_KEY_BIRTH_DATE = "BDE_PFN_DAT_NAI";
    public static final String AUTHOR_KEY_CREATED_AT = "created_at";
    public static final String AUTHOR_KEY_DEATH_DATE = "BDE_PFN_DAT_DEC";
    public static final String AUTHOR_KEY_DESCRIPTION = "BDE_PFN_DSC";
    public static final String AUTHOR_KEY_FIRSTNAME = "BDE_PFN_PRENOM";
    public static final String AUTHOR_KEY_ID = "BDE_PFN_ID";
    public static final String AUTHOR_KEY_NAME = "BDE_PFN_NOM";
    public static final String AUTHOR_KEY_PSEUDO = "BDE_PFN_PSEUDO";
    public static final String AUTHOR_KEY_TWITTER = "BDE_PFN_URL_TWT";
    public static final String AUTHOR_KEY_FACEBOOK = "BDE_PFN_URL_FBK";
    public static final String AUTHOR_KEY_BLOG = "BDE_PFN_URL_BLOG";
    public static final String AUTHOR_KEY_UPDATED_AT = "updated_at";

    // ------------------------- AUTHORSJOB ----------------------------------------------------
    public static final String AUTHORJOB_KEY_ID = "BDE_PRO_ID";
    public static final String AUTHORJOB_KEY_NAME = "BDE_PRO_LIBL";

    // ------------------------- COLLECTIONS ----------------------------------------------------
    public static final String COLLECTION_KEY_DATE_END = "BDE_COL_DAT_FRM";
    public static final String COLLECTION_KEY_DATE_START = "BDE_COL_DAT_CRE";
    public static final String COLLECTION_KEY_FACEBOOK = "BDE_COL_URL_FBK";
    public static final String COLLECTION_KEY_ID = "BDE_COL_ID";
    /**
     * "BDE_COL_LIE_ID" does not equal LIEU_KEY_ID.
     */
    public static final String COLLECTION_KEY_LIEU_ID = "BDE_COL_LIE_ID";
    public static final String COLLECTION_KEY_NAME = "BDE_COL_NOM";
    public static final String COLLECTION_KEY_URL = "BDE_COL_URL_SITE";

    // ------------------------- OEUVRES ----------------------------------------------------
    public static final String OEUVRE_KEY_AUTHORS = "authors";
    /**
     * "authors", "genres" and "themes" in this group hold the same values as the matching
     * SERIE_KEY_ constants. "type" also equals SERIE_KEY_TYPE and SUGGEST_KEY_TYPE.
     */
    public static final String OEUVRE_KEY_EDITIONS = "editions";
    public static final String OEUVRE_KEY_GENRES = "genres";
    public static final String OEUVRE_KEY_ID = "BDE_OEU_ID";
    public static final String OEUVRE_KEY_NAME = "BDE_OEU_NOM";
    public static final String OEUVRE_KEY_ONESHOOT = "BDE_OEU_IND_OSH";
    /**
     * "serie" equals SEARCHBOOK_KEY_SERIE and SUGGEST_KEY_SERIES.
     */
    public static final String OEUVRE_KEY_SERIE = "serie";
    public static final String OEUVRE_KEY_THEMES = "themes";
    public static final String OEUVRE_KEY_TOME = "BDE_OEU_TOM_SER";
    public static final String OEUVRE_KEY_TYPE = "type";

    // ------------------------- AUTHORS AND BOOK ----------------------------------------------------
    public static final String BOOKAUTHOR_KEY_AUTHOR = "details";
    /**
     * BOOKAUTHOR_KEY_AUTHOR above holds "details", the same as MYCOLLECTIONITEM_KEY_DETAILS.
     * BLOCK_KEY_DETAIl holds the singular "detail" instead.
     */
    public static final String BOOKAUTHOR_KEY_AUTHORJOB = "profession";
    public static final String BOOKCATEGORY_KEY_CATEGORY = "category";

    // ------------------------- TAGS ----------------------------------------------------
    public static final String TAG_KEY_ID = "id";
    public static final String TAG_KEY_LIBL = "libl";
    public static final String TAG_KEY_BIBLIO_WISHLIST_ID = "biblio_wishlist_id";
    public static final String TAG_KEY_BIBLIO_COLLECTION_ID = "biblio_collection_id";

    // ------------------------- SEARCH ----------------------------------------------------
    public static final String SEARCHBOOK_KEY_IMAGE_URL = "image_url";
    public static final String SEARCHBOOK_KEY_TITLE = "title";
    public static final String SEARCHBOOK_KEY_URL = "url";
    public static final String SEARCHBOOK_KEY_ID = "id";
    public static final String SEARCHBOOK_KEY_RATE = "rate";
    public static final String SEARCHBOOK_KEY_TOME = "tome";
    public static final String SEARCHBOOK_KEY_SERIE = "serie";
    public static final String SEARCHBOOK_KEY_OEUVRE_ID = "oeuvre_id";

    /**
     * These three camel-case values, such as "inCollection", fail to match if written in lower
     * case.
     */
    public static final String SEARCHBOOK_KEY_INCOLLECTION = "inCollection";
    public static final String SEARCHBOOK_KEY_INREADLIST = "inReadlist";
    public static final String SEARCHBOOK_KEY_INWISHLIST = "inWishlist";

    // ------------------------- COMMENTS ----------------------------------------------------
    public static final String COMMENT_KEY_ID = "id";
    /**
     * "rate" is shared with SEARCHBOOK_KEY_RATE and MYCOLLECTIONITEM_KEY_RATE.
     */
    public static final String COMMENT_KEY_RATE = "rate";
    public static final String COMMENT_KEY_ORDER = "order";
    public static final String COMMENT_KEY_TEXT = "text";
    public static final String COMMENT_KEY_PSEUDO = "pseudo";
    public static final String COMMENT_KEY_TITLE = "title";

    // ------------------------- AROUND ----------------------------------------------------
    public static final String AROUND_KEY_IMG = "img_src";
    /**
     * Values here are short forms such as "dsc" and "tit". "dsc" is also COMPETITION_KEY_DESC_LIST
     * and QUIZ_KEY_DESC_LIST.
     */
    public static final String AROUND_KEY_DESC = "dsc";
    public static final String AROUND_KEY_TITLE = "tit";
    public static final String AROUND_KEY_ENTITE = "ent";
    public static final String AROUND_KEY_URL = "href";
    public static final String AROUND_KEY_ID = "id";

    // ------------------------- BLOCS ----------------------------------------------------
    public static final String BLOCK_KEY_ENTITY_PK = "CNT_BLC_PK_ENTITE";
    public static final String BLOCK_KEY_ENTITY_ID = "CNT_BLC_TEN_ID";
    public static final String BLOCK_KEY_ID = "CNT_BLC_ID";
    public static final String BLOCK_KEY_TYPE = "CNT_BLC_TCO_ID";
    /**
     * The constant name ends in a lower-case l and must be written that way, since Java
     * identifiers are case-sensitive.
     */
    public static final String BLOCK_KEY_DETAIl = "detail";

    // ------------------------- BLOCS DETAIL ----------------------------------------------------
    public static final String BLOCK_DETAIL_KEY_BLOCK_ID = "CNT_BLD_BLC_ID";
    public static final String BLOCK_DETAIL_KEY_HTML = "CNT_BLD_HTML";
    public static final String BLOCK_DETAIL_KEY_ID = "CNT_BLD_ID";
    public static final String BLOCK_DETAIL_KEY_ORD = "CNT_BLD_ORD_TRI";

    // ------------------------- SMSG ----------------------------------------------------
    public static final String SMSG_KEY_ID = "id";
    public static final String SMSG_KEY_TXT = "msg_txt";
    public static final String SMSG_KEY_IMG = "img";
    /**
     * The value is "msg_img_heigh", without a final t; a caller spelling "height" would not match.
     */
    public static final String SMSG_KEY_IMG_HEIGH = "msg_img_heigh";
    public static final String SMSG_KEY_IMG_WIDTH = "msg_img_width";
    public static final String SMSG_KEY_LINK = "action_url";
    public static final String SMSG_KEY_START_TIME = "start_time";
    public static final String SMSG_KEY_END_TIME = "end_time";

    /**
     * SMSG_TIMESTAMP has no KEY_ in its name, unlike its neighbours, but is an ordinary String
     * constant like them.
     */
    public static final String SMSG_TIMESTAMP = "timestamp";

    // ------------------------- JEU QUESTION ----------------------------------------------------
    public static final String JEUQUESTION_KEY_EXPLAIN = "JEU_JQU_TXT_DCV";
    public static final String JEUQUESTION_KEY_GOOD_RESPONSE = "good_response";
    public static final String JEUQUESTION_KEY_KNOWMORE = "JEU_JQU_URL_PSP";

    // ------------------------- JEU COMPETITION QUESTION ----------------------------------------------------
    public static final String COMPETITIONQUESTION_KEY_ID = "JEU_JQU_ID";
    public static final String COMPETITIONQUESTION_KEY_LIBL = "JEU_JQU_LIBL";
    public static final String COMPETITIONQUESTION_KEY_ORD_DISPLAY = "JEU_JQU_ORD_AFC";
    public static final String COMPETITIONQUESTION_KEY_SUB = "JEU_JQU_IND_SBS";

    // ------------------------- JEU COMPETITION QUESTION REPONSE ----------------------------------------------------
    public static final String COMPETITIONQUESTREP_KEY_QUESTION = "Q";
    /**
     * COMPETITIONQUESTREP_KEY_QUESTION above is "Q" and this one is "R". Both are single
     * upper-case letters, so "q" or "r" would not match.
     */
    public static final String COMPETITIONQUESTREP_KEY_RESPONSE = "R";

    // ------------------------- JEU COMPETITION RESPONSE ----------------------------------------------------
    public static final String COMPETITIONRESPONSE_KEY_ID = "JEU_JRQ_ID";
    public static final String COMPETITIONRESPONSE_KEY_IMG = "img";
    public static final String COMPETITIONRESPONSE_KEY_LIBL = "JEU_JRQ_LIBL";
    public static final String COMPETITIONRESPONSE_KEY_ORD_DISPLAY = "JEU_JRQ_ORD_AFC";
    /**
     * "JEU_JQU_JRQ_ID" differs from COMPETITIONRESPONSE_KEY_ID, which is "JEU_JRQ_ID".
     */
    public static final String COMPETITIONRESPONSE_KEY_RESPONSE_ID = "JEU_JQU_JRQ_ID";

    // ------------------------- EAN ----------------------------------------------------
    public static final String API_KEY_EAN = "ean";
    /**
     * API_KEY_EAN above is the lower-case "ean", unlike BOOK_KEY_EAN's "BDE_ALB_EAN".
     */
    public static final String API_KEY_ID = "id";

    // ------------------------- SUGGEST ----------------------------------------------------
    public static final String SUGGEST_KEY_TEXT = "text";
    public static final String SUGGEST_KEY_TYPE = "type";
    public static final String SUGGEST_KEY_ID = "id";
    /**
     * The singular "book" differs from QUERY_KEY_BOOKS, which is "books". SUGGEST_KEY_TEXT above
     * and SUGGEST_QUERY_TEXT below both hold "text", as does COMMENT_KEY_TEXT.
     */
    public static final String SUGGEST_KEY_BOOKS = "book";
    public static final String SUGGEST_KEY_AUTHORS = "author";
    public static final String SUGGEST_KEY_SERIES = "serie";
    public static final String SUGGEST_QUERY_TEXT = "text";
    /**
     * "search_text" is not equal to the plain "text" values above.
     */
    public static final String SEARCH_KEY_TEXT = "search_text";

    // ------------------------- DOWNLOAD ----------------------------------------------------
    public static final String DOWNLOAD_KEY_IDBOOK = "book_id";
    public static final String DOWNLOAD_KEY_CHUNK = "chunk";
    public static final String DOWNLOAD_KEY_EXTRAIT = "extrait";

    // ------------------------- MYCOLLECTIONITEM ----------------------------------------------------
    public static final String MYCOLLECTIONITEM_KEY_ID     = "id";
    /**
     * "albID" is camel-case. MYCOLLECTIONITEM_KEY_BOOK below holds the singular "album", not
     * SERIE_KEY_ALBUMS's "albums".
     */
    public static final String MYCOLLECTIONITEM_KEY_BOOK_ID    = "albID";
    public static final String MYCOLLECTIONITEM_KEY_PLACE_ID = "placeID";
    public static final String MYCOLLECTIONITEM_KEY_OFFERED = "offered";
    public static final String MYCOLLECTIONITEM_KEY_RATE = "rate";
    public static final String MYCOLLECTIONITEM_KEY_COMMENTS = "comments";
    public static final String MYCOLLECTIONITEM_KEY_REPRINT = "reprint";
    public static final String MYCOLLECTIONITEM_KEY_FIRSTEDITION = "first_edition";
    public static final String MYCOLLECTIONITEM_KEY_PRICE = "price";
    public static final String MYCOLLECTIONITEM_KEY_TAGS = "tags";
    public static final String MYCOLLECTIONITEM_KEY_DETAILS = "details";
    public static final String MYCOLLECTIONITEM_KEY_UPDATEDAT = "updated_at";
    public static final String MYCOLLECTIONITEM_KEY_CREATEDAT = "created_at";
    public static final String MYCOLLECTIONITEM_KEY_BOOK = "album";
    public static final String MYCOLLECTIONITEM_KEY_DELETED = "deleted";

    // ------------------------- PAYMENT ----------------------------------------------------
    public static final String PAYMENT_KEY_CART = "cart";
    // ------------------------- COMPETITION ----------------------------------------------------
    public static final String COMPETITION_KEY_ID = "id";
    /**
     * "link" is also the value of COMPETITION_KEY_DISCOVER_LINK, QUIZ_KEY_URL and
     * QUIZ_KEY_DISCOVER_LINK.
     */
    public static final String COMPETITION_KEY_URL = "link";
    public static final String COMPETITION_KEY_TITLE = "title";
    /**
     * "desc" here and "dsc" below differ by one letter, so each must be kept exactly.
     */
    public static final String COMPETITION_KEY_DESC_INDEX = "desc";
    public static final String COMPETITION_KEY_DESC_LIST = "dsc";
    public static final String COMPETITION_KEY_IMG = "img";
    public static final String COMPETITION_KEY_TEASER = "teaser";
    public static final String COMPETITION_KEY_CGU = "cgu";
    public static final String COMPETITION_KEY_CANPLAY = "canPlay";
    public static final String COMPETITION_KEY_HADPLAYED = "hadPlayed";
    public static final String COMPETITION_KEY_WINNER = "winner";
    public static final String COMPETITION_KEY_ISOVER = "isOver";

    /**
     * These five values are the same as QUIZ_KEY_AROUND, QUIZ_KEY_DISCOVER, the two quiz discover
     * keys and QUIZ_KEY_QUESTION.
     */
    public static final String COMPETITION_KEY_AROUND = "around";
    public static final String COMPETITION_KEY_DISCOVER = "discover";
    public static final String COMPETITION_KEY_DISCOVER_LINK = "link";
    public static final String COMPETITION_KEY_DISCOVER_LIBL = "libl";
    public static final String COMPETITION_KEY_QUESTION = "question";
    // ------------------------- QUIZ ----------------------------------------------------
    public static final String QUIZ_KEY_ID = "id";
    public static final String QUIZ_KEY_URL = "link";
    public static final String QUIZ_KEY_TITLE = "title";
    public static final String QUIZ_KEY_DESC_INDEX = "desc";
    public static final String QUIZ_KEY_DESC_LIST = "dsc";
    public static final String QUIZ_KEY_IMG = "img";
    public static final String QUIZ_KEY_CANPLAY = "canPlay";
    public static final String QUIZ_KEY_HADPLAYED = "hadPlayed";
    public static final String QUIZ_KEY_WINNER = "winner";

    public static final String QUIZ_KEY_AROUND = "around";
    public static final String QUIZ_KEY_DISCOVER = "discover";
    public static final String QUIZ_KEY_DISCOVER_LINK = "link";
    public static final String QUIZ_KEY_DISCOVER_LIBL = "libl";
    public static final String QUIZ_KEY_DURATION = "duration";
    public static final String QUIZ_KEY_SCORE = "score";
    public static final String QUIZ_KEY_RESULT = "result";
    /**
     * The numbering in these names is offset from their values. QUIZ_KEY_RESULT_1 holds "0",
     * RESULT_2 holds "1" and RESULT_3 holds "2". RESULT_IMG and RESULT_SCORE continue with "3" and
     * "4". All five are strings, so an int index must be converted first.
     */
    public static final String QUIZ_KEY_RESULT_1 = "0";
    public static final String QUIZ_KEY_RESULT_2 = "1";
    public static final String QUIZ_KEY_RESULT_3 = "2";
    public static final String QUIZ_KEY_RESULT_IMG = "3";
    public static final String QUIZ_KEY_RESULT_SCORE = "4";
    /**
     * The value "duration" is the same as QUIZ_KEY_DURATION.
     */
    public static final String QUIZ_KEY_RESULT_DURATION = "duration";

    public static final String QUIZ_KEY_QUESTION = "question";
    /**
     * The value "public" is also SERIE_KEY_TARGET's.
     */
    public static final String QUIZ_KEY_PUBLIC = "public";
    public static final String QUIZ_KEY_PUBLIC_LABEL = "BDE_PBL_LIBL";
    public static final String QUIZ_KEY_DIFFICULTY = "difficulty";
    /**
     * These values start with a lower-case "jeu_", while the game constants above use upper-case
     * "JEU_". Since matching is case-sensitive, the two prefixes never match each other.
     */
    public static final String QUIZ_KEY_DIFFICULTY_VALUE = "jeu_qdf_pct";
    public static final String QUIZ_KEY_DIFFICULTY_LABEL = "jeu_qdf_libl";
}
