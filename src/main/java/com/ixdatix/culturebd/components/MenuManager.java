/*
 * Keeps three lists from the server in memory on a lazily created singleton: the burger menu, sale
 * places and countries. Each is also stored as JSON text in the SharedPreferences file named by
 * PREF_NAME. For each list, refresh calls WSManager.getMenu with a slug, reads the JSON array on
 * the callback thread, and then on the UI thread loads it into memory and saves it. The getters
 * fill a null field from preferences the first time they are used. Errors and failures from the
 * web service leave the cached data unchanged. Only the burger menu refresh sends a notification.
 */
package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixdatix.culturebd.components.MT.MTNotificationCenter;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.models.Menu;
import com.ixdatix.culturebd.models.SimpleItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuManager {
    private static MenuManager _sharedInstance;
    private static String PREF_NAME = "uks";

    private static String PREF_KEY_BURGER_MENU = "brmen";

    private static String PREF_KEY_SALEPLACE = "salplace";
    private static String PREF_KEY_COUNTRIES = "countries";

    /**
     * This stays null until it is restored from preferences or a refresh has loaded it.
     */
    private Menu burgerMenu;

    private ArrayList<SimpleItem> salePlace;
    private ArrayList<SimpleItem> countries;

    public static MenuManager sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new MenuManager();
        }

        return _sharedInstance;
    }

    public void refreshBurgerMenuAsync(Activity activity) {
        WSManager.sharedInstance().getMenu(activity, "burger-menu", new WSCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                JSONArray ar = WSManager.getResponseJsonArrayData(response);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getBurgerMenu makes sure a Menu exists, restoring it from preferences if
                        // needed, before the fresh array is loaded into it.
                        getBurgerMenu(activity).loadFromJsonArray(ar);
                        saveBurgerMenu(activity);
                        // Listeners are notified only after the new menu has been saved.
                        MTNotificationCenter.sharedInstance().sendNotification(AppNotification.NOTIF_MENU_REFRESHED);
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    public void saveBurgerMenu(Context context) {
        if (burgerMenu != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The menu is stored as Menu.toString(), and restoreBurgerMenu reads it back with
            // loadFromString, so the two formats must match.
            sp.edit().putString(PREF_KEY_BURGER_MENU, burgerMenu.toString()).apply();
        }
    }

    public void restoreBurgerMenu(Context context) {
        if (burgerMenu == null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            burgerMenu = new Menu();
            // When nothing has been stored yet, the Menu is loaded from the default "{}".
            burgerMenu.loadFromString(sp.getString(PREF_KEY_BURGER_MENU, "{}"));
        }
    }

    public Menu getBurgerMenu(Context context) {
        if (burgerMenu == null) {
            restoreBurgerMenu(context);
        }
        return burgerMenu;
    }

    public void refreshSaleplaceAsync(Activity context) {
        WSManager.sharedInstance().getMenu(context, "book-saleplace", new WSCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                // If this yields null, loadSalePlace builds an empty list and "[]" is saved over
                // the previous sale places.
                JSONArray ar = WSManager.getResponseJsonArrayData(response);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSalePlace(ar);
                        saveSaleplaceMenu(context);
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    public void saveSaleplaceMenu(Context context) {
        if (salePlace != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(PREF_KEY_SALEPLACE, salePlaceToString()).apply();
        }
    }

    /**
     * This is only called when salePlace is non-null, because saveSaleplaceMenu checks for null
     * first.
     */
    private String salePlaceToString() {
        JSONArray ar = new JSONArray();
        for (SimpleItem si : salePlace) {
            ar.put(si.toJsonObject());
        }

        return ar.toString();
    }

    private void loadSalePlace(JSONArray ar) {
        // Each load builds a new list, so a list returned earlier by getSalePlace does not see the
        // new items.
        salePlace = new ArrayList<>();
        if (ar != null) {
            // A malformed element ends the loop, and the items parsed before it are kept.
            try {
                for (int i = 0; i < ar.length(); i++) {
                    SimpleItem si = new SimpleItem();
                    si.loadFromJsonObject(ar.getJSONObject(i));
                    salePlace.add(si);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public void restoreSaleplaceMenu(Context context) {
        if (salePlace == null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            try {
                // The default "[]" gives an empty list. A stored value that is not valid JSON
                // leaves salePlace null, so getSalePlace returns null and the next call tries to
                // restore again.
                loadSalePlace(new JSONArray(sp.getString(PREF_KEY_SALEPLACE, "[]")));
            } catch (JSONException ignored) {
            }
        }
    }

    public ArrayList<SimpleItem> getSalePlace(Context context) {
        if (salePlace == null) {
            restoreSaleplaceMenu(context);
        }
        return salePlace;
    }

    /**
     * Same fetch, load and save steps as refreshSaleplaceAsync, using the "countries" slug.
     */
    public void refreshCountries(Activity context) {
        WSManager.sharedInstance().getMenu(context, "countries", new WSCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
                JSONArray ar = WSManager.getResponseJsonArrayData(response);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCountries(ar);
                        saveCountriesMenu(context);
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    public void saveCountriesMenu(Context context) {
        if (countries != null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            sp.edit().putString(PREF_KEY_COUNTRIES, countriesToString()).apply();
        }
    }

    private String countriesToString() {
        JSONArray ar = new JSONArray();
        for (SimpleItem si : countries) {
            ar.put(si.toJsonObject());
        }

        return ar.toString();
    }

    private void loadCountries(JSONArray ar) {
        countries = new ArrayList<>();
        if (ar != null) {
            try {
                for (int i = 0; i < ar.length(); i++) {
                    SimpleItem si = new SimpleItem();
                    si.loadFromJsonObject(ar.getJSONObject(i));
                    countries.add(si);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public void restoreCountriesMenu(Context context) {
        if (countries == null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            try {
                // When nothing has been stored yet, the default gives a list with one item: id 1,
                // name France.
                loadCountries(new JSONArray(sp.getString(PREF_KEY_COUNTRIES, "[{\"id\":1,\"name\":\"France\"}]")));
            } catch (JSONException ignored) {
            }
        }
    }

    public ArrayList<SimpleItem> getCountries(Context context) {
        if (countries == null) {
            restoreCountriesMenu(context);
        }
        return countries;
    }
}
