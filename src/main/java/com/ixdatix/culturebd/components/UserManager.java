/*
 * Keeps the signed-in user and copies the server's collection, wishlist and read lists into the
 * local database page by page. The user is stored as a string in SharedPreferences, together with
 * the last sync timestamp and the next page to fetch for each list. A run starts with syncStart,
 * which sets the static updating flag and resets the per-run totals, then goes through the
 * collection, wishlist and read lists in that order. Each list's paged method calls itself until a
 * short page arrives, and the run ends in syncEnd. Because the next page number is saved before
 * each request, an interrupted run can resume from getUpdatingErrorDialog.
 */
package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.BookActivity;
import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.components.push.MTPushHelper;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.MyCollectionItem;
import com.ixdatix.culturebd.models.MyReadItem;
import com.ixdatix.culturebd.models.MyWishlistItem;
import com.ixdatix.culturebd.models.User;
import com.ixdatix.culturebd.models.db.DB_Author;
import com.ixdatix.culturebd.models.db.DB_Author_job;
import com.ixdatix.culturebd.models.db.DB_Block;
import com.ixdatix.culturebd.models.db.DB_Block_Detail;
import com.ixdatix.culturebd.models.db.DB_Book;
import com.ixdatix.culturebd.models.db.DB_Collection;
import com.ixdatix.culturebd.models.db.DB_Format;
import com.ixdatix.culturebd.models.db.DB_Lieu;
import com.ixdatix.culturebd.models.db.DB_Mt_Serie;
import com.ixdatix.culturebd.models.db.DB_My_Collection_Item;
import com.ixdatix.culturebd.models.db.DB_My_Read_Item;
import com.ixdatix.culturebd.models.db.DB_My_Wishlist_Item;
import com.ixdatix.culturebd.models.db.DB_Oeuvre;
import com.ixdatix.culturebd.models.db.DB_Oeuvre_Author;
import com.ixdatix.culturebd.models.db.DB_Serie;
import com.ixdatix.culturebd.models.db.DB_Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Callbacks used to chain list syncs; for each list, the paged methods call userAction_done
     * once after the last page and userAction_error on the first failure.
     */
    public interface UserActionDelegate {
        void userAction_done();
        void userAction_error();
    }

    /**
     * Created lazily by sharedInstance; the paged methods read and write preferences through it
     * while the current instance holds the user.
     */
    private static UserManager _sharedInstance;
    /**
     * SharedPreferences file name and the key that holds the serialized user.
     */
    private static String   PREF_NAME       = "uks";
    private static String   PREF_KEY_USER   = "kUsrmo";

    /**
     * Keys for each list's last completed sync timestamp; the getters return "0" when a key is
     * absent.
     */
    private static String PREF_COLLECTION_LAST_SYNC = "collastsync";
    private static String PREF_WISHLIST_LAST_SYNC = "wilastsync";
    private static String PREF_READ_LAST_SYNC = "readlastsync";

    /**
     * Keys for each list's next page to fetch; a value above 0 while no sync runs marks an
     * interrupted run.
     */
    private static String PREF_COLLECTION_LAST_SYNC_PAGE = "collastsyncpage";
    private static String PREF_WISHLIST_LAST_SYNC_PAGE = "wilastsyncpage";
    private static String PREF_READ_LAST_SYNC_PAGE = "readlastsyncpage";

    /**
     * In-memory user, loaded lazily from preferences by getUser and replaced by login, logout and
     * updateUser.
     */
    private User user;
    /**
     * Static, so it is shared by every instance; true from syncStart until syncEnd, and it blocks
     * refreshUserAsync and restarts of syncStart during a run.
     */
    public static boolean updating = false;
    /**
     * Progress suffix, set by computeUpdateProgression and reset to " en cours" by syncStart; a
     * notification follows each change made during progression.
     */
    public static String updating_progress = " en cours";

    /**
     * Server timestamp captured on the first page each list fetches in a run; it is saved as that
     * list's last sync only once the list completes.
     */
    private static String tempSyncTimestamp = null;
    private static String tempSyncTimestamp_wish = null;
    private static String tempSyncTimestamp_read = null;
    /**
     * Page totals per list reported by the server's syncState; -1 means not yet known in this run.
     */
    private static int tempSyncCollecTotalPage = -1;
    private static int tempSyncWishTotalPage = -1;
    private static int tempSyncReadTotalPage = -1;

    /**
     * Returns the shared instance, creating it on first call.
     */
    public static UserManager sharedInstance() {

        if (UserManager._sharedInstance == null) {
            UserManager._sharedInstance = new UserManager();
        }

        return UserManager._sharedInstance;
    }

    /**
     * Held only between syncStart with an Activity and syncEnd; null when no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Creates and acquires a new lock only when none is held, so repeated starts in one run do not
     * stack locks.
     */
    private void startWakeLock(Context context) {

        if (wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "BdSync::SyncLock");
            // The timeout lets the system drop the lock after 50 minutes even if syncEnd never
            // runs.
            wakeLock.acquire(50 * 60 * 1000L); // 50mn
        }
    }

    /**
     * Nulls the field after release so the next startWakeLock creates a fresh lock.
     */
    private void releaseWakeLock() {

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Resets the static updating flag, so constructing another instance clears the running state
     * shared with the singleton.
     */
    public UserManager() {
        UserManager.updating = false;
    }

    /*** SYNC ***/

    // maj complete
    public void refreshUserAsync(final Activity context) {

        // A call made while a sync runs is dropped without any callback or notification.
        if (updating) {
            return;
        }

        // Marks the run as started and takes the wake lock before the profile request, so a second
        // refresh is blocked from here on.
        UserManager.this.syncStart(context);

        // A failed or erroneous profile request ends the whole run as a failure; the item lists
        // are not synced.
        WSManager.sharedInstance().getProfile(context, new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserManager.this.syncEnd(false);
            }

            @Override
            public void onError(Call call, Response response) {
                UserManager.this.syncEnd(false);
            }

            @Override
            public void onSuccess(Call call, final Response response) {

                // The response data is read on the callback's own thread; only the user update and
                // the follow-up sync are passed to the UI thread.
                final JSONObject obj = WSManager.getResponseJsonData(response);

                // Updating the user, saving it and starting the item sync run together inside this
                // Runnable, in that order.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        UserManager.this.getUser(context).updateFromJsonObject(obj);
                        UserManager.this.saveUser(context);

                        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.USER_UPDATED);

                        // syncUserAllItems calls syncStart again, which does nothing because
                        // updating is already true, so the temporary state from this run is kept.
                        UserManager.this.syncUserAllItems(context);
                    }
                });
            }
        });
    }

    // synchronise tous les items : collection, wishlist puis lus
    private void syncUserAllItems(final Activity context) {

        // Needed when this is the entry point (login, resume dialog); when reached from
        // refreshUserAsync the run is already marked and this call has no effect.
        UserManager.this.syncStart(context);

        // Lists are chained by delegates: wishlist starts only after the collection completes,
        // read only after the wishlist completes, and the first error ends the run via
        // syncEnd(false).
        UserManager.this.syncUserCollectionAsync(context, new UserActionDelegate() {

            @Override
            public void userAction_done() {

                // Lets screens refresh after each list finishes, before the next list begins.
                MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);

                UserManager.this.syncUserWishlistAsync(context, new UserActionDelegate() {

                    @Override
                    public void userAction_done() {

                        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);

                        UserManager.this.syncUserReadAsync(context, new UserActionDelegate() {

                            @Override
                            public void userAction_done() {
                                // The run only counts as successful after the last list, the read
                                // list, completes.
                                UserManager.this.syncEnd(true);
                            }

                            @Override
                            public void userAction_error() {
                                UserManager.this.syncEnd(false);
                            }
                        }, true);

                    }

                    @Override
                    public void userAction_error() {
                        UserManager.this.syncEnd(false);
                    }
                }, true);

            }

            @Override
            public void userAction_error() {
                UserManager.this.syncEnd(false);
            }
        }, true);
    }

    /**
     * Resume path for a run interrupted during the wishlist; skips the collection, whose saved
     * page is already back at 0.
     */
    private void syncUserWishAndReadItems(final Activity context) {

        UserManager.this.syncStart(context);

        UserManager.this.syncUserWishlistAsync(context, new UserActionDelegate() {

            @Override
            public void userAction_done() {

                MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);

                UserManager.this.syncUserReadAsync(context, new UserActionDelegate() {

                    @Override
                    public void userAction_done() {
                        UserManager.this.syncEnd(true);
                    }

                    @Override
                    public void userAction_error() {
                        UserManager.this.syncEnd(false);
                    }
                }, true);

            }

            @Override
            public void userAction_error() {
                UserManager.this.syncEnd(false);
            }
        }, true);
    }

    /**
     * Resume path for a run interrupted during the read list.
     */
    private void syncUserReadItems(final Activity context) {

        UserManager.this.syncStart(context);

        UserManager.this.syncUserReadAsync(context, new UserActionDelegate() {

            @Override
            public void userAction_done() {
                UserManager.this.syncEnd(true);
            }

            @Override
            public void userAction_error() {
                UserManager.this.syncEnd(false);
            }
        }, true);
    }

    /**
     * Ends a run: clears the updating flag, sends either the updated or the failed notification,
     * and releases any wake lock.
     */
    public void syncEnd(boolean success) {

        UserManager.updating = false;

        if (success) {
            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
        } else {
            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATE_FAILED);
        }

        releaseWakeLock();
    }

    /**
     * Starts a run without a wake lock, since the lock needs a Context.
     */
    public void syncStart() {
        this.syncStart(null);
    }

    // réinitialise l'état temporaire du sync et le marque en cours
    public void syncStart(Activity context) {

        // Runs only when no sync is in progress, so a nested call inside a running sync keeps the
        // captured timestamps and page totals.
        if (UserManager.updating == false) {
            UserManager.tempSyncTimestamp = null;
            UserManager.tempSyncTimestamp_wish = null;
            UserManager.tempSyncTimestamp_read = null;

            UserManager.tempSyncCollecTotalPage = -1;
            UserManager.tempSyncWishTotalPage = -1;
            UserManager.tempSyncReadTotalPage = -1;

            UserManager.updating_progress = " en cours";
            UserManager.updating = true;

            // Sent once per run, before any list request.
            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_START_UPDATE);

            // on lock wakelock (que pour lancement du sync et depuis Activity)
            if (context != null) {
                // Only a start that receives an Activity takes the wake lock; syncEnd releases it
                // whichever way the run ends.
                startWakeLock(context);
            }
        }
    }

    /**
     * Fetches one collection page and, on a full page, calls itself for the next; with a null
     * delegate it ends the run itself through syncEnd instead of reporting back.
     */
    private void syncUserCollectionPaged(final Context context, final UserActionDelegate delegate,
                                         final int syncPage, final int syncLimit,
                                         final boolean setProgress) {

        Log.e("sync", "COLLEC sync paged " + syncPage + " (limit " + syncLimit + ")");

        // The negated flag stays true until all three page totals are known in this run, and it is
        // passed on each request.
        WSManager.sharedInstance().syncCollection(context, this.user, syncPage, syncLimit, setProgress, !tempTotalSyncStateIsLoaded(), new WSCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("sync", "COLLEC sync failure " + e.getMessage());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onError(Call call, Response response) {
                Log.e("sync", "COLLEC sync error " + response.code());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {

                // A body that does not parse as JSON is handled exactly like an HTTP error.
                JSONObject responseDict = WSManager.getResponseJson(response);

                if (responseDict == null) {
                    this.onError(call, response);
                } else {

                    try {
                        // Totals are read in order; if one key is missing, the ones before it keep
                        // their new value and the rest keep the previous value, and the page is
                        // still processed.
                        JSONObject syncState = responseDict.getJSONObject("syncState");
                        UserManager.tempSyncCollecTotalPage = syncState.getInt("total_page_collec");
                        UserManager.tempSyncWishTotalPage = syncState.getInt("total_page_wish");
                        UserManager.tempSyncReadTotalPage = syncState.getInt("total_page_read");
                    } catch (JSONException e) {
                        // syncState absent : on garde les totaux actuels
                    }

                    try {
                        JSONArray collec = responseDict.getJSONArray("data");
                        // A missing data array goes to the JSONException handler below and fails
                        // this list.
                        final ArrayList<MyCollectionItem> results = MyCollectionItem.parseData(collec);

                        Log.e("sync", "COLLEC sync paged result : " + results.size());

                        // Items are written to the database before the end test, so each fetched
                        // page is kept even if a later page fails.
                        UserManager.this.updateMyCollectionItems(results);

                        // On a resumed run the first fetched page is above 0 but the timestamp was
                        // reset to null by syncStart, so the null test captures it from the first
                        // page received in this run.
                        if (syncPage == 0 || UserManager.tempSyncTimestamp == null) {
                            UserManager.tempSyncTimestamp = responseDict.getString("timestamp");
                        }

                        // Updates the progress text using this page's index before deciding
                        // whether to continue.
                        UserManager.this.computeUpdateProgression(BookActivity.OPENED_FROM_COLLEC, syncPage);

                        // si la page est incomplète, on est à la fin
                        if (results.size() < syncLimit) {

                            // on reset a la page de DL a 0 et timestamp
                            Log.e("sync", "COLLEC sync end, go set timestamp " + UserManager.tempSyncTimestamp + " and refresh");

                            // A page shorter than the limit ends the list: with a limit of 200, a
                            // page of 137 items is the last; a full page of 200 leads to one more
                            // request, which may return 0 items and end there. This call also
                            // resets the saved page to 0.
                            UserManager.sharedInstance().setCollectionLastSync(context, UserManager.tempSyncTimestamp);

                            if (delegate != null) {
                                delegate.userAction_done();
                            } else {
                                syncEnd(true);
                            }
                        } else {
                            Log.w("sync", "COLLEC sync next page...");

                            // The next page number is saved before requesting it, so if the app
                            // stops here the resume dialog sees a page above 0 and continues from
                            // it.
                            UserManager.sharedInstance().setCollectionLastPage(context, syncPage + 1);
                            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);

                            // Each page is requested from the previous page's success callback, so
                            // pages of one list never overlap.
                            UserManager.this.syncUserCollectionPaged(context, delegate, syncPage + 1, syncLimit, setProgress);
                        }

                    } catch (JSONException e) {
                        // A missing data array or timestamp in an otherwise valid response fails
                        // this list; items already saved from earlier pages stay, and the saved
                        // page still points at this page.
                        Log.e("sync", "COLLEC json exception in success " + e.getMessage());
                        e.printStackTrace();

                        if (delegate != null) {
                            delegate.userAction_error();
                        } else {
                            syncEnd(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as the collection pages, using the wishlist timestamp, page key and progress
     * offset; the boolean is passed through to syncWishlist in the same position.
     */
    private void syncUserWishlistPaged(final Context context, final UserActionDelegate delegate,
                                       final int syncPage, final int syncLimit,
                                       final boolean resetIfRecover) {

        Log.e("sync", "WISH sync paged " + syncPage + " (limit " + syncLimit + ")");

        WSManager.sharedInstance().syncWishlist(context, this.user, syncPage, syncLimit, resetIfRecover, !tempTotalSyncStateIsLoaded(), new WSCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("sync", "WISH sync failure " + e.getMessage());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onError(Call call, Response response) {
                Log.e("sync", "WISH sync error " + response.code());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {

                JSONObject responseDict = WSManager.getResponseJson(response);

                if (responseDict == null) {
                    this.onError(call, response);
                } else {

                    try {
                        JSONObject syncState = responseDict.getJSONObject("syncState");
                        UserManager.tempSyncCollecTotalPage = syncState.getInt("total_page_collec");
                        UserManager.tempSyncWishTotalPage = syncState.getInt("total_page_wish");
                        UserManager.tempSyncReadTotalPage = syncState.getInt("total_page_read");
                    } catch (JSONException e) {
                        // syncState absent : on garde les totaux actuels
                    }

                    try {
                        JSONArray wish = responseDict.getJSONArray("data");
                        final ArrayList<MyWishlistItem> results = MyWishlistItem.parseData(wish);

                        Log.e("sync", "WISH sync paged result : " + results.size());

                        UserManager.this.updateMyWishlistItems(results);

                        // Captured from the first page received in this run, as for the
                        // collection.
                        if (syncPage == 0 || UserManager.tempSyncTimestamp_wish == null) {
                            UserManager.tempSyncTimestamp_wish = responseDict.getString("timestamp");
                        }

                        // Progress for wishlist pages is offset by the collection's page total.
                        UserManager.this.computeUpdateProgression(BookActivity.OPENED_FROM_WISHLIST, syncPage);

                        // si la page est incomplète, on est à la fin
                        if (results.size() < syncLimit) {

                            // on reset a la page de DL a 0 et timestamp
                            Log.e("sync", "WISH sync end, go set timestamp " + UserManager.tempSyncTimestamp_wish + " and refresh");

                            // Saves the timestamp and resets the wishlist page to 0.
                            UserManager.sharedInstance().setWishlistLastSync(context, UserManager.tempSyncTimestamp_wish);

                            if (delegate != null) {
                                delegate.userAction_done();
                            } else {
                                syncEnd(true);
                            }
                        } else {

                            Log.w("sync", "WISH sync next page...");

                            // Saved before the next request so an interruption resumes from this
                            // wishlist page.
                            UserManager.sharedInstance().setWishlistLastPage(context, syncPage + 1);
                            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
                            UserManager.this.syncUserWishlistPaged(context, delegate, syncPage + 1, syncLimit, resetIfRecover);
                        }

                    } catch (JSONException e) {
                        Log.e("sync", "WISH json exception in success " + e.getMessage());
                        e.printStackTrace();

                        if (delegate != null) {
                            delegate.userAction_error();
                        } else {
                            syncEnd(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow again for the read list, the last in the chain.
     */
    private void syncUserReadPaged(final Context context, final UserActionDelegate delegate,
                                   final int syncPage, final int syncLimit,
                                   final boolean resetIfRecover) {

        Log.e("READ sync", "sync paged " + syncPage + " (limit " + syncLimit + ")");

        WSManager.sharedInstance().syncRead(context, this.user, syncPage, syncLimit, resetIfRecover, !tempTotalSyncStateIsLoaded(), new WSCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("sync", "READ sync failure " + e.getMessage());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onError(Call call, Response response) {
                Log.e("sync", "READ sync error " + response.code());

                if (delegate != null) {
                    delegate.userAction_error();
                } else {
                    syncEnd(false);
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {

                JSONObject responseDict = WSManager.getResponseJson(response);

                if (responseDict == null) {
                    this.onError(call, response);
                } else {

                    try {
                        JSONObject syncState = responseDict.getJSONObject("syncState");
                        UserManager.tempSyncCollecTotalPage = syncState.getInt("total_page_collec");
                        UserManager.tempSyncWishTotalPage = syncState.getInt("total_page_wish");
                        UserManager.tempSyncReadTotalPage = syncState.getInt("total_page_read");
                    } catch (JSONException e) {
                        // syncState absent : on garde les totaux actuels
                    }

                    try {
                        JSONArray read = responseDict.getJSONArray("data");
                        final ArrayList<MyReadItem> results = MyReadItem.parseData(read);

                        Log.e("sync", "READ sync paged result : " + results.size());

                        UserManager.this.updateMyReadItems(results);

                        // Captured from the first page received in this run, as for the other
                        // lists.
                        if (syncPage == 0 || UserManager.tempSyncTimestamp_read == null) {
                            UserManager.tempSyncTimestamp_read = responseDict.getString("timestamp");
                        }

                        // Progress for read pages is offset by both the collection and wishlist
                        // totals.
                        UserManager.this.computeUpdateProgression(BookActivity.OPENED_FROM_READLIST, syncPage);

                        // si la page est incomplète, on est à la fin
                        if (results.size() < syncLimit) {

                            // on reset a la page de DL a 0 et timestamp
                            Log.e("sync", "READ sync end, go set timestamp " + UserManager.tempSyncTimestamp_read + " and refresh");

                            // Saves the timestamp and resets the read page to 0.
                            UserManager.sharedInstance().setReadLastSync(context, UserManager.tempSyncTimestamp_read);

                            if (delegate != null) {
                                delegate.userAction_done();
                            } else {
                                syncEnd(true);
                            }
                        } else {

                            Log.w("sync", "READ sync next page...");

                            // Saved before the next request so an interruption resumes from this
                            // read page.
                            UserManager.sharedInstance().setReadLastPage(context, syncPage + 1);
                            MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATED);
                            UserManager.this.syncUserReadPaged(context, delegate, syncPage + 1, syncLimit, resetIfRecover);
                        }

                    } catch (JSONException e) {
                        Log.e("sync", "READ json exception in success " + e.getMessage());
                        e.printStackTrace();

                        if (delegate != null) {
                            delegate.userAction_error();
                        } else {
                            syncEnd(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts from the saved page, which is 0 after a completed sync and above 0 after an
     * interruption, and requests 200 items per page.
     */
    public void syncUserCollectionAsync(final Context context, final UserActionDelegate delegate, boolean setProgress) {

        int syncPage = UserManager.sharedInstance().getCollectionLastPage(context);
        int syncLimit = 200;

        this.syncUserCollectionPaged(context, delegate, syncPage, syncLimit, setProgress);
    }

    /**
     * Same as the collection entry, for the wishlist.
     */
    public void syncUserWishlistAsync(final Context context, final UserActionDelegate delegate, boolean setProgress) {

        int syncPage = UserManager.sharedInstance().getWishlistLastPage(context);
        int syncLimit = 200;

        this.syncUserWishlistPaged(context, delegate, syncPage, syncLimit, setProgress);
    }

    /**
     * Same as the collection entry, for the read list.
     */
    public void syncUserReadAsync(final Context context, final UserActionDelegate delegate, boolean setProgress) {

        int syncPage = UserManager.sharedInstance().getReadLastPage(context);
        int syncLimit = 200;

        this.syncUserReadPaged(context, delegate, syncPage, syncLimit, setProgress);
    }

    /**
     * Applies one page of server changes: items flagged deleted are removed locally and every
     * other item is saved with full_save.
     */
    public void updateMyWishlistItems(ArrayList<MyWishlistItem> items) {
        for (MyWishlistItem item : items) {

            // item marqué supprimé côté serveur : on le supprime localement
            if (item.isTrue(item.deleted)) {
                item.delete();
            } else {
                item.full_save();
            }
        }
    }

    /**
     * Same rule for read items.
     */
    public void updateMyReadItems(ArrayList<MyReadItem> items) {
        for (MyReadItem item : items) {

            // item marqué supprimé côté serveur : on le supprime localement
            if (item.isTrue(item.deleted)) {
                item.delete();
            } else {
                item.full_save();
            }
        }
    }

    /**
     * Same rule for collection items.
     */
    public void updateMyCollectionItems(ArrayList<MyCollectionItem> items) {
        for (MyCollectionItem item : items) {

            // item marqué supprimé côté serveur : on le supprime localement
            if (item.isTrue(item.deleted)) {
                item.delete();
            } else {
                item.full_save();
            }
        }
    }

    // FACEBOOK

    public void updateFBToken(Context context, String fbToken) {
        // Does nothing when no user is loaded in memory; unlike getUser, it does not restore one
        // from preferences.
        if (this.user != null) {
            this.user.fb_token = fbToken;
            this.saveUser(context);
        }
    }

    /*** Core ***/

    public void updateUser(User user, Context context) {
        // Replaces the in-memory user and saves it right away.
        this.user = user;
        this.saveUser(context);
    }

    /**
     * Stores the user's toString form, which restoreUser reads back through loadFromString; a null
     * user is not written.
     */
    public void saveUser(Context context) {
        if (this.user != null) {
            SharedPreferences settings = context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE);
            String mot = this.user.toString();
            settings.edit().putString(UserManager.PREF_KEY_USER, mot).apply();
        }
    }

    /**
     * Only loads when no user is in memory, so a user in memory is never overwritten by the saved
     * copy.
     */
    public void restoreUser(Context context) {
        if (this.user == null) {

            SharedPreferences settings = context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE);
            this.user = new User();
            // With nothing saved, "{}" is loaded, giving an empty User rather than null.
            this.user.loadFromString(settings.getString(UserManager.PREF_KEY_USER, "{}"));
        }
    }

    /*** Setter/getter ***/

    public String getCollectionLastSync(Context context) {
        // "0" is both the default and the value written on logout and reset.
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getString(UserManager.PREF_COLLECTION_LAST_SYNC, "0");
    }

    public String getWishlistLastSync(Context context) {
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getString(UserManager.PREF_WISHLIST_LAST_SYNC, "0");
    }

    public String getReadLastSync(Context context) {
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getString(UserManager.PREF_READ_LAST_SYNC, "0");
    }

    /**
     * Defaults to 0, the first page.
     */
    public int getCollectionLastPage(Context context) {
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getInt(UserManager.PREF_COLLECTION_LAST_SYNC_PAGE, 0);
    }

    public int getWishlistLastPage(Context context) {
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getInt(UserManager.PREF_WISHLIST_LAST_SYNC_PAGE, 0);
    }

    public int getReadLastPage(Context context) {
        return context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).getInt(UserManager.PREF_READ_LAST_SYNC_PAGE, 0);
    }

    /**
     * Page setters are called by the paged methods before each following request.
     */
    public void setCollectionLastPage(Context context, int page) {
        context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(UserManager.PREF_COLLECTION_LAST_SYNC_PAGE, page).apply();
    }

    public void setWishlistLastPage(Context context, int page) {
        context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(UserManager.PREF_WISHLIST_LAST_SYNC_PAGE, page).apply();
    }

    public void setReadLastPage(Context context, int page) {
        context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(UserManager.PREF_READ_LAST_SYNC_PAGE, page).apply();
    }

    /**
     * Writing a timestamp also resets the page to 0, so a list with a recorded timestamp never
     * reads as interrupted; the two values are written in separate apply calls.
     */
    public void setCollectionLastSync(Context context, String timestamp) {
        SharedPreferences settings = context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(UserManager.PREF_COLLECTION_LAST_SYNC, timestamp).apply();
        settings.edit().putInt(UserManager.PREF_COLLECTION_LAST_SYNC_PAGE, 0).apply();
    }

    public void setWishlistLastSync(Context context, String timestamp) {
        SharedPreferences settings = context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(UserManager.PREF_WISHLIST_LAST_SYNC, timestamp).apply();
        settings.edit().putInt(UserManager.PREF_WISHLIST_LAST_SYNC_PAGE, 0).apply();
    }

    public void setReadLastSync(Context context, String timestamp) {
        SharedPreferences settings = context.getSharedPreferences(UserManager.PREF_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(UserManager.PREF_READ_LAST_SYNC, timestamp).apply();
        settings.edit().putInt(UserManager.PREF_READ_LAST_SYNC_PAGE, 0).apply();
    }

    /**
     * Restores from preferences on first use; after restoreUser the user is never null.
     */
    public User getUser(Context context) {

        if (this.user == null) {
            this.restoreUser(context);
        }

        return this.user;
    }

    /**
     * True only when the first address line, cp and town are all non-empty.
     */
    public boolean hadProfilFilled(Context context) {

        User user = this.getUser(context);

        return (user != null && !Utils.isNullOrEmpty(user.addr1) && !Utils.isNullOrEmpty(user.cp) && !Utils.isNullOrEmpty(user.town));
    }

    /*** Connection ***/

    public void login(JSONObject userdata, Activity context) {

        // The user is built from the login response and saved before the sync starts, because the
        // sync requests pass this.user.
        this.user = new User();
        this.user.loadFromJsonObject(userdata);
        this.saveUser(context);

        // Starts a full list sync, which calls syncStart with the Activity and so takes the wake
        // lock.
        this.syncUserAllItems(context);
        MTPushHelper.refreshRegister(context);

        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.USER_UPDATED);

        // Records the login event and sets the logged property to "true"; logout sets it to an
        // empty string.
        FirebaseAnalyticsHelper.logEventIfSafe("login", new Bundle());
        FirebaseAnalyticsHelper.setUserPropertyIfSafe("logged", "true");
    }

    /**
     * Replaces the user with an empty one instead of null, so getUser still returns an object and
     * isLogged returns false.
     */
    public void logout(Context context) {

        this.user = new User();
        this.saveUser(context);

        // Resetting timestamps to "0" also resets each saved page to 0, so no interrupted run is
        // reported afterwards.
        this.setCollectionLastSync(context, "0");
        this.setWishlistLastSync(context, "0");
        this.setReadLastSync(context, "0");

        // Removes all locally stored book data so the next user starts from an empty database.
        this.clear_userDB();

        MTPushHelper.refreshRegister(context);
        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.USER_UPDATED);

        FirebaseAnalyticsHelper.logEventIfSafe("logout", new Bundle());
        FirebaseAnalyticsHelper.setUserPropertyIfSafe("logged", "");
    }

    /**
     * Clears the local tables and sync markers but keeps the user, so the next sync fetches all
     * lists again.
     */
    public void resetLocalDB(Context context) {
        this.clear_userDB();

        this.setCollectionLastSync(context, "0");
        this.setWishlistLastSync(context, "0");
        this.setReadLastSync(context, "0");
    }

    /**
     * Returns a dialog for the caller to show, or null when no sync is running and none was
     * interrupted.
     */
    public AlertDialog getUpdatingErrorDialog(final Activity context) {

        if (UserManager.updating) {

            // While a sync runs, only an information dialog with a single dismiss button is
            // returned.
            return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                    .setTitle(context.getString(R.string.updating))
                    .setMessage(context.getString(R.string.error_modifWhileUpdate))
                    .setPositiveButton(R.string.error_button_single, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();

        } else if (this.getCollectionLastPage(context) > 0 || this.getWishlistLastPage(context) > 0 || this.getReadLastPage(context) > 0) {

            // une page != 0 sans update en cours : l'update précédent a été interrompu

            return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog))
                    .setTitle(context.getString(R.string.updating_interrup))
                    .setMessage(context.getString(R.string.updating_interrup_msg))
                    .setPositiveButton(R.string.error_button_resumesync, new DialogInterface.OnClickListener() {

                        // Resumes from the first list with a saved page above 0, checked in chain
                        // order; each resume method then runs that list and the ones after it.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // on relance le sync à partir de la liste interrompue
                            if (UserManager.this.getCollectionLastPage(context) > 0) {
                                UserManager.this.syncUserAllItems(context);
                            } else if (UserManager.this.getWishlistLastPage(context) > 0) {
                                UserManager.this.syncUserWishAndReadItems(context);
                            } else if (UserManager.this.getReadLastPage(context) > 0) {
                                UserManager.this.syncUserReadItems(context);
                            }

                            // Opens the collection screen after the resume has started.
                            PCRouter.sharedInstance().toMyCollection(context).navigateFromActivity(context);
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();

        } else {
            // No sync running and every saved page is 0, so there is nothing to report.
            return null;
        }
    }

    /**
     * Deletes every row of each local book table listed below, including the user's collection,
     * wishlist and read items.
     */
    private void clear_userDB() {

        DB_Author.deleteAll(DB_Author.class);
        DB_Author_job.deleteAll(DB_Author_job.class);
        DB_Block.deleteAll(DB_Block.class);
        DB_Block_Detail.deleteAll(DB_Block_Detail.class);
        DB_Book.deleteAll(DB_Book.class);
        DB_Collection.deleteAll(DB_Collection.class);
        DB_Format.deleteAll(DB_Format.class);
        DB_Lieu.deleteAll(DB_Lieu.class);

        DB_My_Collection_Item.deleteAll(DB_My_Collection_Item.class);
        DB_My_Wishlist_Item.deleteAll(DB_My_Wishlist_Item.class);
        DB_My_Read_Item.deleteAll(DB_My_Read_Item.class);

        DB_Oeuvre.deleteAll(DB_Oeuvre.class);
        DB_Oeuvre_Author.deleteAll(DB_Oeuvre_Author.class);
        DB_Serie.deleteAll(DB_Serie.class);
        DB_Mt_Serie.deleteAll(DB_Mt_Serie.class);
        DB_Tag.deleteAll(DB_Tag.class);
    }

    /**
     * A user counts as logged in only when auth_key is non-empty.
     */
    public boolean isLogged(Context context) {
        User user = this.getUser(context);
        return (user != null && !Utils.isNullOrEmpty(user.auth_key));
    }

    /**
     * Builds and shows the dialog itself, then returns it so the caller can keep a reference.
     */
    public android.app.AlertDialog showNotLoggedDialog(final Context context) {

        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog)).create();
        alertDialog.setTitle(context.getString(R.string.error_title_info));
        alertDialog.setMessage(context.getString(R.string.error_notlogged));

        // The neutral button only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The positive button closes the dialog and opens the connection screen.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Se connecter", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Nothing happens when the router returns no route; otherwise "AccountRedirect" is
                // set to false before the activity starts.
                PCRouter.PCResponse response = PCRouter.sharedInstance().toConnection();
                if (response != null) {
                    response.bundle.putBoolean("AccountRedirect", false);
                    context.startActivity(response.getIntent(context));
                }
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    /**
     * Turns the current page into a percentage of all pages across the three lists and sends a
     * progress notification in every case.
     */
    private void computeUpdateProgression(int bookActivityOpenedFrom, int page) {

        double currentPage = page;
        // While the totals are still -1 the sum is at most 0, and the code falls back to the
        // generic text.
        double totalItemPage = UserManager.tempSyncCollecTotalPage + UserManager.tempSyncWishTotalPage + UserManager.tempSyncReadTotalPage;

        // Offsets place the page on one scale across all lists, collection pages first.
        if (totalItemPage > 0) {

            if (bookActivityOpenedFrom == BookActivity.OPENED_FROM_WISHLIST) {
                currentPage += UserManager.tempSyncCollecTotalPage;
            } else if (bookActivityOpenedFrom == BookActivity.OPENED_FROM_READLIST) {
                currentPage += (UserManager.tempSyncCollecTotalPage + UserManager.tempSyncWishTotalPage);
            }

            // Example with totals 3, 2 and 5 (sum 10): wishlist page 1 becomes 1+3 = 4, and
            // (4+1)*100/10 gives 50.
            double calc = ((currentPage + 1) * 100) / totalItemPage;
            double percent = Math.floor(calc);

            // Read page 4 with the same totals gives 4+3+2 = 9 and (9+1)*100/10 = 100, shown as
            // 99; a list reporting its end goes through syncEnd instead.
            if (percent >= 100.0) {
                // On entre pas dans le 100 % si on est pas vraiment à la fin
                percent = 99.0;
            }

            // Produces text such as " 50%", with no decimals.
            UserManager.updating_progress = String.format(Locale.FRANCE, " %.0f%%", percent);

        } else {
            // Also used when the server reports 0 pages for all three lists.
            UserManager.updating_progress = " en cours";
        }

        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_USER_BOOK_UPDATING_PROGRESS);
    }

    /**
     * True only when all three totals have been set from a syncState in this run; syncStart sets
     * them back to -1.
     */
    private static boolean tempTotalSyncStateIsLoaded() {
        return (UserManager.tempSyncCollecTotalPage > -1
                && UserManager.tempSyncWishTotalPage > -1
                && UserManager.tempSyncReadTotalPage > -1);
    }
}
